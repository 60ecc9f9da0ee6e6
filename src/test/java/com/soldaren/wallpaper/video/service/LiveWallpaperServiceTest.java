package com.soldaren.wallpaper.video.service;

import static com.soldaren.wallpaper.video.WallpaperTestEnv.confirmPicker;
import static com.soldaren.wallpaper.video.WallpaperTestEnv.firstFree;
import static com.soldaren.wallpaper.video.WallpaperTestEnv.trySetUpWithoutPlugin;
import static com.soldaren.wallpaper.video.WallpaperTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.fragment.app.FragmentActivity;

import com.soldaren.common.utils.FileUtils;
import com.soldaren.wallpaper.model.CurrentLiveWallpaperParamsData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.video.LiveWallpaperModule;
import com.soldaren.wallpaper.video.WallpaperTestEnv;
import com.soldaren.wallpaper.video.wallpaper.SetWallpaperController;
import com.soldaren.wallpaper.video.wallpaper.SetWallpaperDownImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Sets a live (video) wallpaper from the hot video list, then lets the system bind the app's
 * wallpaper service as it would after the picker: its engine plays the downloaded file.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {

    @Before
    public void setUp() throws Exception {
        WallpaperTestEnv.install();
    }

    @Test
    public void engineOfTheServicePlaysTheVideoThatWasSet() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoData video = setThroughThePicker(activity);

        LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
        LiveWallpaperService.WallpaperEngine engine = (LiveWallpaperService.WallpaperEngine) service.onCreateEngine();
        SurfaceHolder holder = new SurfaceView(activity).getHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);

        assertEquals(0, engine.mediaType);
        assertEquals(video.path, engine.wallpaperPath);
    }

    @Test
    public void aStartCommandAfterAClosedPreviewRedrawsTheRealWallpaper() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoData video = setThroughThePicker(activity);

        LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
        SurfaceHolder holder = new SurfaceView(activity).getHolder();
        LiveWallpaperService.WallpaperEngine real = (LiveWallpaperService.WallpaperEngine) service.onCreateEngine();
        real.onCreate(holder);
        real.onSurfaceCreated(holder);
        // The user opens a preview and goes back into the app: the preview engine is destroyed
        // while the real one stays hidden.
        LiveWallpaperService.WallpaperEngine preview = (LiveWallpaperService.WallpaperEngine) service.onCreateEngine();
        preview.onCreate(holder);
        preview.onSurfaceCreated(holder);
        preview.onDestroy();

        String nextPath = video.path + ".next.mp4";
        assertTrue(FileUtils.fileCopy(new File(video.path), new File(nextPath)));
        CurrentLiveWallpaperParamsData.getInstance().setPath(nextPath);
        LiveWallpaperModule.writeSimpleLiveWallpaperParams();
        service.onStartCommand(new Intent(activity, LiveWallpaperService.class), 0, 1);

        assertEquals(nextPath, real.wallpaperPath);
    }

    /** Sets the first free video as the live wallpaper, without the plugin, up to the picker. */
    private static VideoData setThroughThePicker(FragmentActivity activity) throws Exception {
        VideoData video = firstFree(30000);
        SetWallpaperController controller = new SetWallpaperController(activity);
        controller.setSetWallpaperDownImpl(new SetWallpaperDownImpl());
        controller.setWallpaper(activity, video);
        assertTrue("the video is downloaded", waitFor(() -> new File(video.path).length() > 0));
        trySetUpWithoutPlugin(activity);
        assertNotNull(confirmPicker(activity));
        return video;
    }
}
