package com.soldaren.wallpaper.ui.coin;

import static com.soldaren.wallpaper.user.AccountTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.coin.CoinTaskData;
import com.soldaren.wallpaper.model.coin.CoinTaskListData;
import com.soldaren.wallpaper.model.level.LogTaskData;
import com.soldaren.wallpaper.ui.coin.task.CoinTaskViewModel;
import com.soldaren.wallpaper.user.AccountTestEnv;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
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

        // what the set-wallpaper flow reports once a wallpaper is set
        boolean[] done = {false};
        AppDepend.Ins.provideDataManager().logSetWallpaper(1, 0, 0, 0).enqueue(new HttpCallback<LogTaskData>() {
            @Override
            public void onSuccess(ApiResponse<LogTaskData> response) {
                done[0] = true;
            }

            @Override
            public void onFail(String msg, int code) {
            }
        });
        assertTrue(waitFor(() -> done[0]));

        vm.getServiceData(true);
        assertTrue(waitFor(() -> task(vm, "1004").getDoTime() == 1));
        assertEquals(before + 5, coins());
    }
}
