package com.soldaren.wallpaper.video.wallpaper;

import static com.soldaren.wallpaper.video.WallpaperTestEnv.confirmPicker;
import static com.soldaren.wallpaper.video.WallpaperTestEnv.firstFree;
import static com.soldaren.wallpaper.video.WallpaperTestEnv.trySetUpWithoutPlugin;
import static com.soldaren.wallpaper.video.WallpaperTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.video.LiveWallpaperModule;
import com.soldaren.wallpaper.video.WallpaperTestEnv;
import com.soldaren.wallpaper.video.service.LiveWallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Sets a still wallpaper from the hot list: the picture is downloaded from the server stand-in,
 * the user sets it without the plugin and confirms the system picker, and WallpaperManager then
 * names the app's own wallpaper service, showing that picture.
 */
@RunWith(RobolectricTestRunner.class)
public class SetWallpaperControllerTest {

    @Before
    public void setUp() throws Exception {
        WallpaperTestEnv.install();
    }

    @Test
    public void stillWallpaperIsDownloadedAndShownByTheAppsService() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WallpaperData picture = firstFree(20000);
        SetWallpaperController controller = new SetWallpaperController(activity);
        controller.setSetWallpaperDownImpl(new SetWallpaperDownImpl());
        boolean[] success = new boolean[1];
        controller.setSetWallpaperListener(() -> success[0] = true);

        controller.setWallpaper(activity, picture);
        assertTrue("the picture is downloaded", waitFor(() -> new File(picture.localPath).length() > 0));
        trySetUpWithoutPlugin(activity);
        assertNotNull("the system picker is asked for the app's service", confirmPicker(activity));

        WallpaperInfo info = WallpaperManager.getInstance(activity).getWallpaperInfo();
        assertEquals(LiveWallpaperService.class.getName(), info.getServiceInfo().name);
        Bundle params = LiveWallpaperModule.readSimpleLiveWallpaperParams();
        assertEquals(picture.localPath, params.getString("key_params_path"));
        assertEquals(LiveWallpaperModule.MEDIA_TYPE_IMAGE, params.getInt("key_params_media_type"));
        assertTrue(success[0]);
    }
}
