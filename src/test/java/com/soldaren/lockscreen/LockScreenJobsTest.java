package com.soldaren.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.soldaren.callshow.service.CallShowService;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.core.permissioncompat.confirm.PermissionConfirmManager;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.detail.WpDetailActivity;
import com.soldaren.wallpaper.ui.detail.WpDetailViewMode;
import com.soldaren.wallpaper.user.AccountTestEnv;
import com.soldaren.wallpaper.video.WallpaperTestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LockScreenJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void lockScreenSetFromADetailIsDownloadedAndShownWhenTheScreenGoesOff() throws Exception {
        WallpaperTestEnv.install();
        // the lock-screen permissions were turned on earlier: overlay, and auto-start confirmed by the user
        ShadowSettings.setCanDrawOverlays(true);
        PermissionConfirmManager.getInstance(app).savePermissionConfirmResult(3, true);
        WpDetailActivity detail = WallpaperTestEnv.openDetail(false, 20000, 1);
        WallpaperData picture = (WallpaperData) new ViewModelProvider(detail).get(WpDetailViewMode.class).mCurData;

        detail.findViewById(com.soldaren.wallpaper.R.id.set_lockscreen_view).performClick();
        assertTrue("the picture is downloaded and set", WallpaperTestEnv.waitFor(() -> "锁屏设置成功".equals(AccountTestEnv.lastToast())));
        assertTrue(new File(picture.localPath).length() > 0);
        assertEquals(picture.localPath, LockScreenParamsData.getInstance().getPath());
        // the service that listens for screen-off
        Robolectric.buildService(CallShowService.class).create();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
        assertTrue(((android.view.ViewGroup) lock.findViewById(R.id.display_container)).getChildAt(0) instanceof ImageDisplayView);
        // the slide prompt is drawn in the lock screen's own font
        assertNotNull(LockScreenHelper.getLockScreenFont(lock));
        assertSame(LockScreenHelper.getLockScreenFont(lock),
                ((android.widget.TextView) lock.findViewById(R.id.slide_prompt_tv)).getTypeface());
    }

    private static void type(Activity activity, String digits) {
        int[] keys = {R.id.number_button_0, R.id.number_button_1, R.id.number_button_2, R.id.number_button_3,
                R.id.number_button_4, R.id.number_button_5, R.id.number_button_6, R.id.number_button_7,
                R.id.number_button_8, R.id.number_button_9};
        for (char c : digits.toCharArray()) {
            activity.findViewById(keys[c - '0']).performClick();
        }
    }

    /** A finger puts the button down, moves it by (dx, dy) and lets go. */
    private static void drag(View button, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
    }

    @Test
    public void numberPasswordIsSetThenAWrongOneIsRefusedAndTheRightOneUnlocks() {
        ChoosePasswordTypeActivity choose = Robolectric.buildActivity(ChoosePasswordTypeActivity.class).setup().get();
        choose.findViewById(R.id.item_number_password).performClick();
        Intent setIntent = shadowOf(choose).getNextStartedActivityForResult().intent;

        SetNumberPasswordActivity set = Robolectric.buildActivity(SetNumberPasswordActivity.class, setIntent).setup().get();
        type(set, "2580");
        type(set, "2580");
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        shadowOf(choose).receiveResult(setIntent, Activity.RESULT_OK, null);
        assertEquals(DDLockSettingsActivity.PS_NUMBER_PASSWORD,
                SPUtils.loadPrefInt(app, DDLockSettingsActivity.PREF_PASSWORD_SETTING, 0));

        DDLockScreenActivity lock = Robolectric.buildActivity(DDLockScreenActivity.class).setup().get();
        drag(lock.findViewById(R.id.ddlock_unlock_button), 200, 300);
        // the next layout pass places the button where it was let go
        shadowOf(Looper.getMainLooper()).idle();
        View decor = lock.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.number_keyboard_layout).getVisibility());

        type(lock, "1111");
        assertFalse(lock.isFinishing());
        assertEquals("密码错误，请重新输入", ((TextView) lock.findViewById(R.id.password_input_prompt)).getText().toString());

        type(lock, "2580");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void eachScreenOffLeavesOneLockScreenEvenWhenTheReplacedOneIsDestroyedLate() {
        LockScreenParamsData.getInstance().setEnable(true);
        LockScreenActivity.start(app, false);
        ActivityController<LockScreenActivity> first =
                Robolectric.buildActivity(LockScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // the screen goes off again: the showing lock screen is closed and a new one opens before the old one is destroyed
        LockScreenActivity.start(app, false);
        assertTrue(first.get().isFinishing());
        ActivityController<LockScreenActivity> second =
                Robolectric.buildActivity(LockScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        first.pause().stop().destroy();

        LockScreenActivity.start(app, false);
        assertTrue("the lock screen on show is closed, so they do not stack", second.get().isFinishing());
    }

    @Test
    public void aCancelledSwipeOnTheLockScreenPutsTheClockBack() {
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        View decor = lock.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        View clock = lock.findViewById(R.id.calender_control_view);
        int top = clock.getTop();
        // a finger starts to swipe up, then the system takes the gesture (the shade is pulled down)
        View root = lock.findViewById(R.id.root_view);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360, 900, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 360, 800, 0));
        assertEquals(top - 100, clock.getTop());
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_CANCEL, 360, 800, 0));
        assertEquals(top, clock.getTop());
        assertFalse(lock.isFinishing());
    }
}
