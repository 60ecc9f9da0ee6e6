package com.soldaren.wallpaper.user;

import static com.soldaren.wallpaper.user.AccountTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.soldaren.stubserver.StubServer;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {
    private StubServer server;
    private UserLoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AccountTestEnv.install();
        WallpaperLoginUtils.getInstance().logout();
        activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void phoneLoginWithTheSmsCodeSignsIn() throws Exception {
        type(R.id.wallpaperdd_phone_et, "13800000003");
        activity.findViewById(R.id.wallpaperdd_send_pass_tv).performClick();
        // the code the server sent by SMS, as the user reads it
        assertTrue(waitFor(() -> !server.store().logsOf("verify").isEmpty()
                && AppDepend.Ins.provideDataManager().getLastVerifyCode().length() == 6));
        type(R.id.wallpaperdd_pass_et, AppDepend.Ins.provideDataManager().getLastVerifyCode());
        activity.findViewById(R.id.wallpaperdd_login_btn).performClick();

        assertTrue(waitFor(() -> WallpaperLoginUtils.getInstance().isLogin()));
        assertEquals(1003, WallpaperLoginUtils.getInstance().getUserId());
        assertEquals("城市夜行", WallpaperLoginUtils.getInstance().getUserName());
        assertTrue(waitFor(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void wrongPhoneNumberOrCodeIsRefused() throws Exception {
        type(R.id.wallpaperdd_phone_et, "1380000000");
        activity.findViewById(R.id.wallpaperdd_send_pass_tv).performClick();
        assertEquals("请输入正确的手机号", AccountTestEnv.lastToast());
        Thread.sleep(300);
        assertTrue(server.store().logsOf("verify").isEmpty());

        // a right number with a code that was never sent
        type(R.id.wallpaperdd_phone_et, "13800000003");
        type(R.id.wallpaperdd_pass_et, "123456");
        activity.findViewById(R.id.wallpaperdd_login_btn).performClick();
        assertEquals("请输入正确的验证码", AccountTestEnv.lastToast());
        assertFalse(WallpaperLoginUtils.getInstance().isLogin());
    }
}
