package com.soldaren.wallpaper.ui.coin;

import static com.soldaren.wallpaper.user.AccountTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.model.coin.CoinTaskData;
import com.soldaren.wallpaper.model.coin.CoinTaskListData;
import com.soldaren.wallpaper.ui.coin.task.CoinTaskViewModel;
import com.soldaren.wallpaper.user.AccountTestEnv;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.WallpaperTestEnv;
import com.soldaren.wallpaper.video.wallpaper.SetWallpaperController;
import com.soldaren.wallpaper.video.wallpaper.SetWallpaperDownImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoinTaskCreditTest {

    private static CoinTaskData task(CoinTaskViewModel vm, String action) {
        List<CoinTaskListData> sections = vm.getTaskLiveData().getValue();
        if (sections != null) {
            for (CoinTaskListData section : sections) {
                for (CoinTaskData t : section.getTaskData()) {
                    if (action.equals(t.getAction())) {
                        return t;
                    }
                }
            }
        }
        return null;
    }

    private static int coins() {
        return Integer.parseInt(WallpaperLoginUtils.getInstance().getUserData().getCoinCount());
    }

    @Test
    public void settingAWallpaperCreditsTheDailyTask() throws Exception {
        AccountTestEnv.install();
        AccountTestEnv.login("13800000003");
        CoinTaskViewModel vm = new CoinTaskViewModel(RuntimeEnvironment.getApplication());
        vm.getServiceData(true);
        assertTrue(waitFor(() -> task(vm, "1004") != null));
        assertEquals(0, task(vm, "1004").getDoTime());
        int before = coins();

        // a still wallpaper set through the app's set flow, which reports it
        WallpaperTestEnv.install();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WallpaperData picture = WallpaperTestEnv.firstFree(20000);
        SetWallpaperController controller = new SetWallpaperController(activity);
        controller.setSetWallpaperDownImpl(new SetWallpaperDownImpl());
        controller.setWallpaper(activity, picture);
        WallpaperTestEnv.trySetUpWithoutPlugin(activity);
        assertNotNull(WallpaperTestEnv.confirmPicker(activity));

        assertTrue(waitFor(() -> coins() == before + 5));
        vm.getServiceData(true);
        assertTrue(waitFor(() -> task(vm, "1004").getDoTime() == 1));
    }
}
