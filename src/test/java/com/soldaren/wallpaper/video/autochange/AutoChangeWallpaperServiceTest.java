package com.soldaren.wallpaper.video.autochange;

import static com.soldaren.wallpaper.video.WallpaperTestEnv.confirmPicker;
import static com.soldaren.wallpaper.video.WallpaperTestEnv.downloaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.fragment.app.FragmentActivity;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.wallpaper.list.BaseAutoChangeList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.video.LiveWallpaperModule;
import com.soldaren.wallpaper.video.WallpaperTestEnv;
import com.soldaren.wallpaper.video.service.LiveWallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Timed auto-change of a still wallpaper: with two pictures in the auto-change list and the play
 * mode at 30 seconds, the running image wallpaper moves on to the next picture when the timer
 * ticks, and asks the wallpaper service to redraw.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoChangeWallpaperServiceTest {

    @Before
    public void setUp() throws Exception {
        WallpaperTestEnv.install();
    }

    @Test
    public void timerTickSwitchesToTheNextPictureOfTheList() throws Exception {
        MelnodexList<BaseData> hot = WallpaperListManager.getInstance().getWallpaperList(20000);
        WallpaperTestEnv.firstFree(20000);
        BaseAutoChangeList autoChange = (BaseAutoChangeList) WallpaperListManager.getInstance().getWallpaperList(999999982);
        autoChange.removeAll();
        for (int i = 0; i < hot.getListSize() && autoChange.size() < 2; i++) {
            WallpaperData data = (WallpaperData) hot.getListData(i);
            downloaded(data);
            autoChange.addData(data);
        }
        WallpaperData first = (WallpaperData) autoChange.get(0);
        WallpaperData second = (WallpaperData) autoChange.get(1);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveWallpaperModule.setImagePlayMode(0.5f);
        LiveWallpaperModule.setLiveWallpaper(activity, first.localPath, String.valueOf(first.getDataid()),
                LiveWallpaperModule.MEDIA_TYPE_IMAGE, null);
        assertNotNull(confirmPicker(activity));
        LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
        SurfaceHolder holder = new SurfaceView(activity).getHolder();
        service.onCreateEngine().onCreate(holder);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        assertEquals(second.localPath, LiveWallpaperModule.readSimpleLiveWallpaperParams().getString("key_params_path"));
        Intent redraw = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LiveWallpaperService.class.getName(), redraw.getComponent().getClassName());
    }
}
