package com.soldaren.wallpaper.ui.level;

import static com.soldaren.wallpaper.user.AccountTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.level.LogTaskData;
import com.soldaren.wallpaper.ui.level.view.UserSignDialog;
import com.soldaren.wallpaper.user.AccountTestEnv;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSignDialogTest {

    private static int coins() {
        return Integer.parseInt(WallpaperLoginUtils.getInstance().getUserData().getCoinCount());
    }

    @Test
    public void signInOnceADay() throws Exception {
        AccountTestEnv.install();
        AccountTestEnv.login("13800000003");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserSignDialog dialog = UserSignDialog.newInstance();
        dialog.show(host.getSupportFragmentManager(), "sign");
        assertTrue(waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing()));
        View signIn = dialog.getDialog().findViewById(R.id.sign_in_tv);
        int before = coins();

        signIn.performClick();
        assertTrue(waitFor(() -> coins() == before + 10));
        // a second tap the same day sends nothing
        Thread.sleep(600);
        signIn.performClick();
        waitFor(() -> false);
        assertEquals(before + 10, coins());

        // and the server keeps to one sign-in a day
        String[] refusal = {null};
        AppDepend.Ins.provideDataManager().sign().enqueue(new HttpCallback<LogTaskData>() {
            @Override
            public void onSuccess(ApiResponse<LogTaskData> response) {
                refusal[0] = "";
            }

            @Override
            public void onFail(String msg, int code) {
                refusal[0] = msg;
            }
        });
        assertTrue(waitFor(() -> refusal[0] != null));
        assertEquals("今天已经签到过了", refusal[0]);
    }
}
