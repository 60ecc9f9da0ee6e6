package com.soldaren.slidevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.componentbase.slidevideo.SlideVideoComponent;
import com.melnodex.componentbase.template.VideoTemplateComponent;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.slidevideo.slide.SlidePreviewActivity;
import com.soldaren.slidevideo.slide.SlideRecordVideoService;
import com.soldaren.stubserver.StubServer;
import com.soldaren.template.ui.aetemp.AETempUtils;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.SlideProxyActivity;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.user.UserMadeActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Pictures to video from Mine's works page: the engine's module is downloaded from the server, two
 * pictures picked are loaded into the preview, recorded with the default music, and the finished
 * video is handed to the wallpaper app, which lists it in the user's works.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideVideoJobTest {
    private final ArrayList<String> pictures = new ArrayList<>();

    /** The app reads its server setting when its classes load, so the stand-in starts first. */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
        // as at the start (MainActivityPresenter): the DIY template module downloads in the background
        VideoTemplateComponent.Ins.service().tryDownloadSo();
        assertTrue("DIY module", waitFor(() -> com.soldaren.template.App.getConfig().config().getAETempSOVersion() > 0));
        // Mine's "我制作的视频" row opens the user's works, empty at first: "去制作"
        Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
        UserMadeActivity.start(mine);
        Activity made = Robolectric.buildActivity(UserMadeActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        View empty = made.findViewById(com.soldaren.wallpaper.R.id.list_empty_fl);
        assertTrue("no works yet", waitFor(empty::isShown));
        assertEquals("the works list takes the page", 0, made.findViewById(com.soldaren.wallpaper.R.id.list_srl).getTop());
        empty.findViewById(com.soldaren.wallpaper.R.id.empty_tv).performClick();
        // the engine's module is not on the device yet: "继续下载" fetches it from the server
        ShadowDialog.getLatestDialog().findViewById(com.soldaren.common.R.id.rightButton).performClick();
        assertTrue("module loaded", waitFor(() -> shadowOf(made).peekNextStartedActivity() != null));
        Activity proxy = Robolectric.buildActivity(SlideProxyActivity.class, shadowOf(made).getNextStartedActivity()).setup().get();
        // the app's picture picker returns the two pictures
        ShadowActivity.IntentForResult pick = shadowOf(proxy).getNextStartedActivityForResult();
        ArrayList<WallpaperData> picked = new ArrayList<>();
        for (String path : pictures) {
            WallpaperData data = new WallpaperData();
            data.url = path;
            picked.add(data);
        }
        shadowOf(proxy).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(LocalDataActivity.KEY_SELECT_DATAS, picked));
        Intent intent = shadowOf(proxy).getNextStartedActivity();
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
        VideoData video = (VideoData) works.getListData(0);
        assertTrue(video.path, new File(video.path).getName().startsWith("本地图片_"));
        assertTrue(new File(video.path).isFile());
        // two pictures of 3 s each
        assertEquals(6000, video.duration);
        assertTrue(!SlideVideoComponent.Ins.service().isRecording());
        assertEquals(SlideRecordVideoService.Ins.getSlideRecordData().getAllTime(), 6000 + 40);

        // a DIY template video next, in the same process: its module is still the one downloaded
        boolean[] ready = {false, true};
        AETempUtils.Ins.checkAETempReady(made, new AETempUtils.AETempReadyListener() {
            @Override
            protected void onReady(boolean downloaded) {
                ready[0] = true;
                ready[1] = downloaded;
            }
        });
        assertTrue("DIY module ready", waitFor(() -> ready[0]));
        assertTrue("no second download", !ready[1]);
    }

    /** Picks one entry of the page's total-length list, as a finger would. */
    private static void pickTotalTime(SlidePreviewActivity preview, String label) throws InterruptedException {
        preview.findViewById(R.id.select_total_time_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView times = popup.getContentView().findViewById(R.id.content_rv);
        for (int i = 0; i < times.getChildCount(); i++) {
            TextView time = times.getChildAt(i).findViewById(R.id.text_tv);
            if (label.equals(time.getText().toString())) {
                time.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // the list slides out (400 ms, real clock) before the next tap
                Thread.sleep(600);
                return;
            }
        }
        throw new AssertionError("no " + label + " in the total-length list");
    }

    @Test
    public void seekBarSpansTheSlideshowAfterTheLengthChanges() throws Exception {
        Activity made = Robolectric.buildActivity(Activity.class).setup().get();
        SlidePreviewActivity.start(made, "user_made", "本地图片", 0, pictures);
        SlidePreviewActivity preview = Robolectric.buildActivity(SlidePreviewActivity.class,
                shadowOf(made).getNextStartedActivity()).setup().get();
        assertTrue("pictures loaded", waitFor(() -> preview.findViewById(R.id.surface_rl).getVisibility() == View.VISIBLE));
        // two pictures of 3 s; then 2 s each (0:04), then 4 s each (0:08)
        pickTotalTime(preview, "0:04");
        pickTotalTime(preview, "0:08");
        assertEquals("0:08", ((TextView) preview.findViewById(R.id.total_tv)).getText().toString());
        assertEquals(8000, ((SeekBar) preview.findViewById(R.id.slide_seek_bar_view)).getMax());
    }
}
