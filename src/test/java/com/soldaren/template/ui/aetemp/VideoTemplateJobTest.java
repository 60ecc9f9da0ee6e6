package com.soldaren.template.ui.aetemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.componentbase.template.config.IVideoTemplateConfig;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.ui.view.DownloadProgressButton;
import com.soldaren.stubserver.StubServer;
import com.soldaren.template.App;
import com.soldaren.template.R;
import com.soldaren.template.model.AETempData;
import com.soldaren.template.model.StickerDetailInfo;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.AeTemplateActivity;
import com.soldaren.wallpaper.ui.main.EHomeGrid;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.user.AccountTestEnv;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * A video made from a template, as the wallpaper app joins the template module: the App named in the
 * manifest hands VideoTemplateComponent the app's VideoTemplateConfig, whose template list comes from
 * the API server's stand-in through the app's data manager. The home grid's DIY item lists them; the
 * preview page downloads the engine's module, then the chosen template, the record page asks the app's picture picker for the user's picture and renders it, and
 * the editor saves the result, which the app adds to the user's own videos.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTemplateJobTest {
    private static StubServer server;
    private IVideoTemplateConfig config;
    private String picture;

    /** The app reads its server setting when its classes load, so the stand-in starts first. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        config = App.getConfig().config();
        File picture = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        this.picture = picture.getAbsolutePath();
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Lets the clock pass the pages' double-tap guard before the next tap. */
    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void templateFromListIsRecordedAndSaved() throws Exception {
        // as at the start (SplashActivity): the server's config, which switches the templates on
        ServerConfig.getInstance().loadServerConfig();
        assertTrue("config loaded", waitFor(ServerConfig.getInstance()::isUpdateComplete));
        // the home grid's DIY item opens the template tabs
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        EHomeGrid.AETEMP.onClickListener(home);
        AeTemplateActivity diy = Robolectric.buildActivity(AeTemplateActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue("list", waitFor(() -> diy.findViewById(R.id.list_rv) != null
                && ((RecyclerView) diy.findViewById(R.id.list_rv)).getChildCount() >= 2));
        RecyclerView listView = diy.findViewById(R.id.list_rv);
        assertEquals("卡点相册", ((AETempAdapter) listView.getAdapter()).getListData(0).getTitle());

        pause();
        listView.getChildAt(0).performClick();
        Intent previewIntent = shadowOf(diy).getNextStartedActivity();
        assertNotNull(previewIntent);
        AETempPreviewActivity preview = Robolectric.buildActivity(AETempPreviewActivity.class, previewIntent).setup().get();

        // the engine's module is not on the device yet: it downloads from the server first
        pause();
        preview.findViewById(R.id.download_btn).performClick();
        assertEquals("正在下载DIY小视频模块...(0%)", ((TextView) ShadowDialog.getLatestDialog().findViewById(
                com.soldaren.common.R.id.title_tv)).getText().toString());
        assertTrue("downloaded", waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null));
        Intent recordIntent = shadowOf(preview).getNextStartedActivity();
        // a module version wanted later (the stored one no longer matches): the same downloader
        // fetches it again and reports, as 正在下载DIY小视频模块...(0%) would otherwise stay
        config.setAETempSOVersion(0);
        boolean[] again = {false};
        AETempUtils.Ins.checkAETempReady(preview, new AETempUtils.AETempReadyListener() {
            @Override
            protected void onReady(boolean downloaded) {
                again[0] = downloaded;
            }
        });
        assertTrue("downloaded again", waitFor(() -> again[0]));
        AETempRecordActivity record = Robolectric.buildActivity(AETempRecordActivity.class, recordIntent).setup().get();

        // the template has one picture to fill: the app's picker opens, and returns the picked one
        // as LocalDataActivity does
        Intent pick = shadowOf(record).getNextStartedActivity();
        assertEquals(LocalDataActivity.class.getName(), pick.getComponent().getClassName());
        WallpaperData picked = new WallpaperData();
        picked.url = picture;
        Intent result = new Intent().putParcelableArrayListExtra(LocalDataActivity.KEY_SELECT_DATAS,
                new ArrayList<>(Collections.singletonList(picked)));
        shadowOf(record).receiveResult(pick, Activity.RESULT_OK, result);
        pause();
        record.findViewById(R.id.record_btn).performClick();
        assertTrue("rendered", waitFor(() -> shadowOf(record).peekNextStartedActivity() != null));
        Intent editIntent = shadowOf(record).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), editIntent.getComponent().getClassName());

        // the rendered video, as the media framework reads it
        String video = config.getAETemplateDir() + "卡点相册.mp4";
        assertTrue(new File(video).isFile());
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(3000, 0));

        VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class, editIntent).setup().get();
        // the preview player prepares and the draw pad starts
        pause();
        TextView save = edit.findViewById(R.id.save_tv);
        int[] at = new int[2];
        save.getLocationInWindow(at);
        assertEquals("保存", save.getText().toString());
        assertTrue("保存 on screen", save.getWidth() > 0 && at[0] + save.getWidth() <= save.getRootView().getWidth()
                && at[1] + save.getHeight() <= save.getRootView().getHeight());
        save.performClick();
        PopupWindow resolutions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(resolutions);
        resolutions.getContentView().findViewById(R.id.save_btn).performClick();

        // the app adds the saved video to the user's own videos
        MelnodexList<?> made = WallpaperListManager.getInstance().getWallpaperList(999999988); // UserMadeList
        assertTrue("saved", waitFor(() -> made.getListSize() > 0));
        String saved = ((VideoData) made.getListData(made.getListSize() - 1)).path;
        assertTrue(saved.startsWith(config.getVideoEditRecordDir() + "卡点相册_"));
        assertTrue(new File(saved).isFile());
    }

    @Test
    public void cancelDuringExportStopsItAndReportsOneCancel() throws Exception {
        File json = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ae.json");
        try (FileOutputStream out = new FileOutputStream(json)) {
            out.write("{}".getBytes());
        }
        AETempRecordTask task = new AETempRecordTask(json, config.getAETemplateDir() + "cancelled.mp4");
        int[] calls = new int[3]; // progress, cancel, finish
        task.setOnRecordListener(new AETempRecordTask.OnRecordListener() {
            @Override
            public void onProgress(int progress) {
                calls[0]++;
                task.cancel(); // the user cancels as the first frame shows
            }

            @Override
            public void onCancel() {
                calls[1]++;
            }

            @Override
            public void onFinish(String path) {
                calls[2]++;
            }

            @Override
            public void onFailed(String msg) {
            }
        });
        task.start();
        assertTrue("cancelled", waitFor(() -> calls[1] > 0));
        Thread.sleep(500); // the export's later frames, if it still runs
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
        assertEquals(0, calls[2]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stickerTextTakesTheChosenFont() throws Exception {
        File sticker = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sticker");
        sticker.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(sticker, "config.json"))) {
            out.write(("{\"type\":0,\"width\":200,\"height\":100,\"content\":{\"text\":\"12:30\","
                    + "\"text_color\":\"#000000\",\"text_size\":40,\"width\":200,\"height\":100}}").getBytes());
        }
        new File(config.getAEFontDir()).mkdirs();
        Files.copy(Paths.get("src/main/assets/fonts/lock_screen.ttf"), Paths.get(config.getAEFontDir(), "lock_screen.ttf"),
                StandardCopyOption.REPLACE_EXISTING);
        StickerItem item = new StickerItem(1, 1, new StickerDetailInfo(sticker.getPath(), true));
        item.initSize(400, 400);
        Bitmap before = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(before), 0);
        item.setTextFont("lock_screen");
        Bitmap after = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(after), 0);
        assertFalse("drawn in the new font", before.sameAs(after));
    }

    @Test
    public void templateMissingOnServerLeavesPreviewReady() throws Exception {
        AETempData data = new AETempData();
        data.setId(9999);
        data.setType(1);
        data.setTitle("不存在");
        data.setUrl("http://" + server.host() + "/media/aetemp/9999.zip");
        data.setPreview_pic("http://" + server.host() + "/media/aetemp/9999_180x320.png");
        data.setPreview_video_url("http://" + server.host() + "/media/video/9999_360x640.mp4");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AETempPreviewActivity.start(home, AETempFragment.LID_AE_TEMP_LIST, data);
        AETempPreviewActivity preview = Robolectric.buildActivity(AETempPreviewActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        pause();
        DownloadProgressButton button = preview.findViewById(R.id.download_btn);
        button.performClick();
        assertTrue("failed", waitFor(() -> "下载失败".equals(AccountTestEnv.lastToast())));
        // the button can start again, and no record page was opened
        assertEquals(0, button.getState());
        assertNull(shadowOf(preview).getNextStartedActivity());
    }
}
