package com.soldaren.slidevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.componentbase.slidevideo.SlideVideoComponent;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.slidevideo.slide.SlidePreviewActivity;
import com.soldaren.slidevideo.slide.SlideRecordVideoService;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;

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
 * the wallpaper app, which lists it in the user's works.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideVideoJobTest {
    private final ArrayList<String> pictures = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        // the default music the page copies from the app's assets on its first run (the test's
        // resource apk carries no assets, so the copy is put where an earlier run left it)
        File music = new File(SlidePreviewActivity.SLIDE_CACHE_DIR, SlidePreviewActivity.DEFAULT_MUSIC_NAME);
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

        // the host (SlideVideoConfig) puts the finished video first in the user's works
        MelnodexList<BaseData> works = WallpaperListManager.getInstance().getWallpaperList(999999988);
        assertTrue("recorded", waitFor(() -> works.getListSize() > 0));
        VideoData made = (VideoData) works.getListData(0);
        assertTrue(made.path, new File(made.path).getName().startsWith("风景_"));
        assertTrue(new File(made.path).isFile());
        // two pictures of 3 s each
        assertEquals(6000, made.duration);
        assertTrue(!SlideVideoComponent.Ins.service().isRecording());
        assertEquals(SlideRecordVideoService.Ins.getSlideRecordData().getAllTime(), 6000 + 40);
    }
}
