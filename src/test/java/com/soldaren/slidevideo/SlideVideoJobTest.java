package com.soldaren.slidevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.componentbase.slidevideo.SlideVideoComponent;
import com.melnodex.componentbase.slidevideo.config.ISlideVideoConfig;
import com.melnodex.componentbase.slidevideo.config.SlideVideoAppConfig;
import com.melnodex.componentbase.template.config.OnRewardVerifyListener;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.slidevideo.slide.SlidePreviewActivity;
import com.soldaren.slidevideo.slide.SlideRecordVideoService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Pictures to video as an album page starts it through SlideVideoComponent: two pictures are
 * loaded into the preview, recorded with the default music, and the finished video is handed to
 * the host.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideVideoJobTest {
    /** The host's side (the wallpaper app's SlideVideoConfig): folders, image loading, results. */
    static class HostConfig implements ISlideVideoConfig {
        final String root;
        String recordedPath;
        int recordedDuration;

        HostConfig(String root) {
            this.root = root;
        }

        @Override
        public String getSlideRecordDir() {
            return root + "record/";
        }

        @Override
        public String getUserSlideDir() {
            return root + "slide/";
        }

        @Override
        public boolean initLanSongSDK() {
            return true;
        }

        @Override
        public void displayImage(String url, ImageView imageView) {
        }

        @Override
        public File findImageInCache(String url) {
            return null;
        }

        @Override
        public Bitmap loadImageSync(String url) {
            return BitmapFactory.decodeFile(url);
        }

        @Override
        public boolean isShowSlideVideoAd() {
            return false;
        }

        @Override
        public boolean checkShowRewardAd(Activity activity, OnRewardVerifyListener listener) {
            return false;
        }

        @Override
        public void startSlideSelectMusicActivity(Activity activity, int requestCode) {
        }

        @Override
        public String generateSlideVideoName(String fromName, int fromId, String music) {
            return fromName + "_" + fromId + ".mp4";
        }

        @Override
        public void onVideoRecordComplete(Activity activity, String path, String coverPath, int duration) {
            recordedPath = path;
            recordedDuration = duration;
        }
    }

    private HostConfig config;
    private final ArrayList<String> pictures = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseApplication.commonInit(app);
        BaseApplicatoin.commonInit(app);
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        config = new HostConfig(app.getFilesDir().getAbsolutePath() + "/");
        SlideVideoComponent.Ins.init(app, new SlideVideoAppConfig.Builder().config(config).build());
        // the default music the page copies from the app's assets on its first run (the test's
        // resource apk carries no assets, so the copy is put where an earlier run left it)
        File music = new File(config.getSlideRecordDir(), SlidePreviewActivity.DEFAULT_MUSIC_NAME);
        music.getParentFile().mkdirs();
        Files.copy(new File("src/main/assets/default.mp3").toPath(), music.toPath(), StandardCopyOption.REPLACE_EXISTING);
        for (int i = 0; i < 2; i++) {
            File picture = new File(app.getCacheDir(), "album_" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            pictures.add(picture.getAbsolutePath());
        }
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void twoPicturesBecomeAVideo() throws Exception {
        Activity album = Robolectric.buildActivity(Activity.class).setup().get();
        SlideVideoComponent.Ins.service().startSlidePreviewActivity(album, "album", "风景", 7, pictures);
        Intent intent = shadowOf(album).getNextStartedActivity();
        assertNotNull(intent);
        SlidePreviewActivity preview = Robolectric.buildActivity(SlidePreviewActivity.class, intent).setup().get();

        RecyclerView pictureList = preview.findViewById(R.id.preview_pic_rv);
        assertTrue("pictures loaded", waitFor(() -> preview.findViewById(R.id.surface_rl).getVisibility() == View.VISIBLE));
        assertEquals(2, pictureList.getAdapter().getItemCount());

        preview.findViewById(R.id.record_btn).performClick();
        // no music was picked: the page asks before recording with the default music
        ShadowDialog.getLatestDialog().findViewById(com.soldaren.common.R.id.leftButton).performClick();

        assertTrue("recorded", waitFor(() -> config.recordedPath != null));
        assertEquals(config.getUserSlideDir() + "风景_7.mp4", config.recordedPath);
        assertTrue(new File(config.recordedPath).isFile());
        // two pictures of 3 s each
        assertEquals(6000, config.recordedDuration);
        assertTrue(!SlideVideoComponent.Ins.service().isRecording());
        assertEquals(SlideRecordVideoService.Ins.getSlideRecordData().getAllTime(), 6000 + 40);
    }
}
