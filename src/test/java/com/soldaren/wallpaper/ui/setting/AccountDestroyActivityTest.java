package com.soldaren.wallpaper.ui.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.user.AccountTestEnv;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * 账号设置 → 注销账号: the warning's 确定 opens the page once its countdown ends; there 确认注销 asks
 * nothing until the agree tick is tapped, then its 确定 closes the account and signs the user out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDestroyActivityTest {

    @Test
    public void accountIsClosedOnlyAfterTheTick() throws Exception {
        AccountTestEnv.install();
        AccountTestEnv.login("13900007777");
        Activity settings = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        View row = AccountTestEnv.findText(settings.getWindow().getDecorView(), "注销账号");
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (View) row.getParent();
        }
        AccountTestEnv.tap(row);
        Dialog warning = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // 确定 counts down ten seconds
        AccountTestEnv.tap(warning.findViewById(R.id.rightButton));
        Activity page = AccountTestEnv.next(settings);

        AccountTestEnv.tap(page.findViewById(R.id.confirm_tv));
        assertFalse("nothing is asked before the tick", ShadowDialog.getLatestDialog().isShowing());

        AccountTestEnv.tap(page.findViewById(R.id.check_iv));
        assertTrue(page.findViewById(R.id.check_iv).isSelected());
        AccountTestEnv.tap(page.findViewById(R.id.confirm_tv));
        AccountTestEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.rightButton));
        assertTrue("signed out", AccountTestEnv.waitFor(() -> !WallpaperLoginUtils.getInstance().isLogin()));
        assertTrue(AccountTestEnv.waitFor(page::isFinishing));
    }
}
