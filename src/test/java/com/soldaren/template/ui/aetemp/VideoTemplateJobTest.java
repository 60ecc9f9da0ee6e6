package com.soldaren.template.ui.aetemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.componentbase.template.VideoTemplateComponent;
import com.melnodex.componentbase.template.config.AppConfig;
import com.melnodex.componentbase.template.config.DefaultVideoTemplateConfig;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Call;
import com.soldaren.common.net.HttpCall;
import com.soldaren.common.net.Request;
import com.soldaren.stubserver.StubServer;
import com.soldaren.template.R;
import com.soldaren.template.model.AETempData;
import com.soldaren.common.ui.view.DownloadProgressButton;
import com.soldaren.wallpaper.user.AccountTestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A video made from a template, as the AE template tab starts it through VideoTemplateComponent:
 * the template list comes from the API server's stand-in, the preview page downloads the chosen
 * template, the record page fills it with the user's picture and renders it, and the editor saves
 * the result and hands it to the host.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTemplateJobTest {
    private static final int SO_VERSION = 230;

    /** The host's side (the wallpaper app's VideoTemplateConfig): folders, the list request, results. */
    static class HostConfig extends DefaultVideoTemplateConfig {
        final String root;
        final String host;
        String picture;
        int picsRequested;
        String savedVideo;

        HostConfig(String root, String host) {
            this.root = root;
            this.host = host;
        }

        @Override public int getAETempSOVersion() { return SO_VERSION; }
        @Override public String getAETemplateDir() { return root + "ae/"; }
        @Override public String getAEJsonTempDir() { return root + "aejson/"; }
        @Override public String getAEFontDir() { return root + "font/"; }
        @Override public String getImageCacheDir() { return root + "image/"; }
        @Override public String getVideoEditRecordDir() { return root + "made/"; }

        @Override
        public Call<byte[]> getAETempList(int listType, int pageIndex, int size, String label) {
            return HttpCall.create(new Request.Builder()
                    .url("http://" + host + "/wallpaper/wplist.php")
                    .get()
                    .addParams("type", "getlist")
                    .addParams("listid", String.valueOf(listType))
                    .addParams("pg", String.valueOf(pageIndex))
                    .addParams("pc", String.valueOf(size))
                    .addParams("label", label == null ? "" : label)
                    .converter((bytes, request, key) -> new ApiResponse<>(bytes == null ? -606 : 0, "", bytes))
                    .build());
        }

        @Override
        public void selectMultiPic(Activity activity, int limitCount, int reqCode) {
            picsRequested = limitCount;
        }

        @Override
        public List<String> getSelectPicList(Intent data) {
            return Collections.singletonList(picture);
        }

        @Override
        public void onVideoEditComplete(Activity activity, int listId, int videoId, String name, String savePath,
                                        int duration, boolean withMusic, int width, int height) {
            savedVideo = savePath;
        }
    }

    private HostConfig config;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseApplication.commonInit(app);
        BaseApplicatoin.commonInit(app);
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        StubServer server = StubServer.shared();
        config = new HostConfig(app.getFilesDir().getAbsolutePath() + "/", server.host());
        new File(config.getVideoEditRecordDir()).mkdirs();
        // list caches go where the host application puts them at start
        MelnodexCache.setDefaultCachePath(config.root + "cache/");
        VideoTemplateComponent.Ins.init(app, new AppConfig.Builder().config(config).build());

        File picture = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        config.picture = picture.getAbsolutePath();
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
        // the template tab
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment tab = VideoTemplateComponent.Ins.service().newAETempFragment("热门");
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        AETempFragment list = (AETempFragment) tab;
        RecyclerView listView = list.getView().findViewById(R.id.list_rv);
        assertTrue("list", waitFor(() -> listView.getAdapter() instanceof AETempAdapter
                && ((AETempAdapter) listView.getAdapter()).getListSize() == 2));
        assertEquals("卡点相册", ((AETempAdapter) listView.getAdapter()).getListData(0).getTitle());

        pause();
        list.onItemClick(null, null, 0);
        Intent previewIntent = shadowOf(home).getNextStartedActivity();
        assertNotNull(previewIntent);
        AETempPreviewActivity preview = Robolectric.buildActivity(AETempPreviewActivity.class, previewIntent).setup().get();

        pause();
        preview.findViewById(R.id.download_btn).performClick();
        assertTrue("downloaded", waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null));
        Intent recordIntent = shadowOf(preview).getNextStartedActivity();
        AETempRecordActivity record = Robolectric.buildActivity(AETempRecordActivity.class, recordIntent).setup().get();

        // the template has one picture to fill: the host's picker is asked for it
        assertEquals(1, config.picsRequested);
        record.onActivityResult(1001, Activity.RESULT_OK, new Intent());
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
        edit.findViewById(R.id.save_tv).performClick();
        PopupWindow resolutions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(resolutions);
        resolutions.getContentView().findViewById(R.id.save_btn).performClick();

        assertTrue("saved", waitFor(() -> config.savedVideo != null));
        assertTrue(config.savedVideo.startsWith(config.getVideoEditRecordDir() + "卡点相册_"));
        assertTrue(new File(config.savedVideo).isFile());
    }

    @Test
    public void templateMissingOnServerLeavesPreviewReady() throws Exception {
        AETempData data = new AETempData();
        data.setId(9999);
        data.setType(1);
        data.setTitle("不存在");
        data.setUrl("http://" + config.host + "/media/aetemp/9999.zip");
        data.setPreview_pic("http://" + config.host + "/media/aetemp/9999_180x320.png");
        data.setPreview_video_url("http://" + config.host + "/media/video/9999_360x640.mp4");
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
