package com.soldaren.wallpaper.ui.coin;

import static com.soldaren.wallpaper.user.AccountTestEnv.next;
import static com.soldaren.wallpaper.user.AccountTestEnv.row;
import static com.soldaren.wallpaper.user.AccountTestEnv.tap;
import static com.soldaren.wallpaper.user.AccountTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.category.CategoryActivity;
import com.soldaren.wallpaper.ui.coin.recharge.RechargeActivity;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.upload.UploadEntranceActivity;
import com.soldaren.wallpaper.user.AccountTestEnv;
import com.soldaren.wallpaper.user.UserEditInfoActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.WallpaperTestEnv;
import com.soldaren.wallpaper.video.wallpaper.SetWallpaperController;
import com.soldaren.wallpaper.video.wallpaper.SetWallpaperDownImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The coin task centre (Mine → 多多币中心): a task's button opens the screen where the task is done,
 * and doing it (a wallpaper set) pays the task and counts it on the list; its head shows the
 * balance and opens the recharge page.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinTaskCreditTest {

    private static int coins() {
        return Integer.parseInt(WallpaperLoginUtils.getInstance().getUserData().getCoinCount());
    }

    private static String opens(Activity tasks, RecyclerView list, String task) throws Exception {
        tap(row(list, task).findViewById(R.id.task_action_tv));
        shadowOf(tasks).getNextStartedActivityForResult();
        Intent started = shadowOf(tasks).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void theCentreShowsTheBalanceAndItsRechargeEntryOpensTheRechargePage() throws Exception {
        MainActivity main = AccountTestEnv.mineTab("13800000001");
        tap(main.findViewById(R.id.coin_view));
        Activity centre = next(main);
        TextView balance = centre.findViewById(R.id.coin_num_tv);
        assertTrue(balance.isShown());
        assertEquals(String.valueOf(coins()), balance.getText().toString());
        tap(centre.findViewById(R.id.get_coin_tv));
        assertEquals(RechargeActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTaskButtonOpensItsScreenAndSettingAWallpaperPaysTheTask() throws Exception {
        WallpaperTestEnv.install(); // storage granted and mounted, as the set flow below needs
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = AccountTestEnv.mineTab("13800000003");
        tap(main.findViewById(R.id.coin_view));
        Activity tasks = next(main);
        RecyclerView list = tasks.findViewById(R.id.list_rv);
        assertEquals(UserEditInfoActivity.class.getName(), opens(tasks, list, "完善资料"));
        assertEquals(UploadEntranceActivity.class.getName(), opens(tasks, list, "上传作品"));
        assertEquals(CategoryActivity.class.getName(), opens(tasks, list, "设置壁纸"));
        assertNotNull(row(list, tasks.getString(R.string.wallpaperdd_coin_task_name, "设置壁纸", 0, 3)));
        // a task done in steps shows its progress bar
        assertEquals(View.VISIBLE, row(list, "设置壁纸").findViewById(R.id.task_progress_bar).getVisibility());
        int before = coins();

        // a still wallpaper set through the app's set flow, which reports it
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WallpaperData picture = WallpaperTestEnv.firstFree(20000);
        SetWallpaperController controller = new SetWallpaperController(activity);
        controller.setSetWallpaperDownImpl(new SetWallpaperDownImpl());
        controller.setWallpaper(activity, picture);
        WallpaperTestEnv.trySetUpWithoutPlugin(activity);
        assertNotNull(WallpaperTestEnv.confirmPicker(activity));

        assertTrue(waitFor(() -> coins() == before + 5));
        // opened again, the centre counts the task 1 of 3
        tap(main.findViewById(R.id.coin_view));
        Activity again = next(main);
        assertNotNull(row(again.findViewById(R.id.list_rv), tasks.getString(R.string.wallpaperdd_coin_task_name, "设置壁纸", 1, 3)));
    }
}
