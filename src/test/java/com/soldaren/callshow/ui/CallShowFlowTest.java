package com.soldaren.callshow.ui;

import static com.soldaren.wallpaper.video.WallpaperTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.soldaren.callshow.CallShowConstants;
import com.soldaren.callshow.CallShowHelper;
import com.soldaren.callshow.R;
import com.soldaren.callshow.service.CallShowService;
import com.soldaren.callshow.widget.CallBounceButton;
import com.soldaren.stubserver.CallShowStubServer;
import com.soldaren.core.permissioncompat.auto.AutoFixPermissionActivity;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.ui.detail.WpDetailActivity;
import com.soldaren.wallpaper.ui.detail.WpDetailViewMode;
import com.soldaren.wallpaper.user.AccountTestEnv;
import com.soldaren.wallpaper.video.WallpaperTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A call show set for one number is shown with its video and the caller's tag (marked in the 360
 * cloud only) when that number rings; answering or rejecting closes it. A live wallpaper set as call
 * show from its detail is downloaded and shown when a call comes in.
 */
@RunWith(RobolectricTestRunner.class)
public class CallShowFlowTest {
    private static final String CALLER = "13912345678";

    private Application app;
    private String videoPath;
    private CallShowStubServer cloud;
    private ServiceController<CallShowService> service;

    @Before
    public void setUp() throws Exception {
        cloud = CallShowStubServer.start(0).applyToApp();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        ShadowSettings.setCanDrawOverlays(true);

        service = Robolectric.buildService(CallShowService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        service.destroy();
        cloud.stop();
    }

    /** What the call-show setter saves for a chosen contact. */
    private void setForCaller() throws Exception {
        File video = new File(app.getFilesDir(), "callshow.mp4");
        new FileOutputStream(video).close();
        videoPath = video.getAbsolutePath();
        CallShowHelper.Settings.setEnable(app, true);
        CallShowHelper.Personal.setContentView(app, CALLER, VideoContentView.class, videoPath, CallShowConstants.SLOT_ALL);
    }

    private CallShowView ring() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, CALLER);
        CallShowView view = null;
        TextView name = null;
        for (int i = 0; i < 100 && (name == null || !"骚扰电话".contentEquals(name.getText())); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(20);
            view = shownCallShow();
            name = view == null ? null : (TextView) view.findViewById(R.id.userName);
        }
        assertNotNull("call show not shown", view);
        return view;
    }

    private CallShowView shownCallShow() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
            if (v instanceof CallShowView) {
                return (CallShowView) v;
            }
        }
        return null;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void ringingContactShowsItsVideoAndTagAndAnswerCloses() throws Exception {
        setForCaller();
        CallShowView shown = ring();

        VideoContentView content = find(shown, VideoContentView.class);
        assertEquals(videoPath, ReflectionHelpers.getField(content, "dataSource"));
        assertEquals("骚扰电话", ((TextView) shown.findViewById(R.id.userName)).getText().toString());

        find(shown, BasePhoneButtonLayout.class).accept();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownCallShow());
    }

    /**
     * The system's phone-state broadcast reaches the app's receiver, which starts the call-show
     * service when it is not running; the ringing call then shows the caller line and the
     * answer and reject buttons over the video, each with a size and on a 360x640 dp screen.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void phoneStateBroadcastStartsTheCallShowWithItsCallerLineAndButtonsOnScreen() throws Exception {
        setForCaller();
        service.destroy();
        while (shadowOf(app).getNextStartedService() != null) {
            // starts before the call are not the one looked for
        }
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, CALLER));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the broadcast reaches the receiver, which starts the call-show service", started);
        assertEquals(CallShowService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(CallShowService.class, started).create().startCommand(0, 1);

        CallShowView shown = ring();
        shown.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        shown.layout(0, 0, 720, 1280);
        CallBounceButton buttons = find(shown, CallBounceButton.class);
        for (View part : new View[]{shown.findViewById(R.id.userName), shown.findViewById(R.id.phoneNumber),
                buttons.getChildAt(0), buttons.getChildAt(1)}) {
            int[] xy = new int[2];
            part.getLocationInWindow(xy);
            assertTrue("shown with a size on screen: " + part + " at " + xy[0] + "," + xy[1],
                    part.isShown() && part.getWidth() > 0 && part.getHeight() > 0
                            && xy[0] >= 0 && xy[0] + part.getWidth() <= 720 && xy[1] >= 0 && xy[1] + part.getHeight() <= 1280);
        }
    }

    @Test
    public void rejectClosesTheCallShow() throws Exception {
        setForCaller();
        CallShowView shown = ring();

        find(shown, BasePhoneButtonLayout.class).reject();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownCallShow());
    }

    @Test
    public void liveWallpaperSetAsCallShowFromItsDetailIsStoredAndShownOnACall() throws Exception {
        WallpaperTestEnv.install();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS);
        WpDetailActivity detail = WallpaperTestEnv.openDetail(true, 30000, 1);
        VideoData video = (VideoData) new ViewModelProvider(detail).get(WpDetailViewMode.class).mCurData;

        detail.findViewById(com.soldaren.wallpaper.R.id.set_callshow_view).performClick();
        assertTrue("the call-show menu opens", waitFor(() -> ShadowDialog.getLatestDialog() != null));
        ShadowDialog.getLatestDialog().findViewById(com.soldaren.wallpaper.R.id.setButton).performClick();
        // the permission check finds the overlay allowed and lets the setting go on
        Intent fix = shadowOf(detail).getNextStartedActivity();
        Robolectric.buildActivity(AutoFixPermissionActivity.class, fix).setup();

        assertTrue("the video is downloaded and set", waitFor(() -> "来电秀设置成功".equals(AccountTestEnv.lastToast())));
        File stored = new File(video.path);
        assertTrue(stored.length() > 0);
        CallShowView shown = ring();
        assertEquals(stored.getAbsolutePath(), ReflectionHelpers.getField(find(shown, VideoContentView.class), "dataSource"));
        find(shown, BasePhoneButtonLayout.class).reject();
    }

    @Test
    public void callShowWhoseDownloadFailedCanBeSetAgain() throws Exception {
        WallpaperTestEnv.install();
        android.app.Activity page = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        VideoData video = new VideoData();
        video.url = "http://" + com.soldaren.stubserver.StubServer.shared().host() + "/gone/1.mp4"; // the server has no such file
        video.path = new File(app.getFilesDir(), "gone.mp4").getAbsolutePath();
        com.soldaren.wallpaper.video.callshow.SimpleVideoCallshowSetterImpl setter =
                new com.soldaren.wallpaper.video.callshow.SimpleVideoCallshowSetterImpl();

        setter.setCallshow(page, video);
        Robolectric.buildActivity(AutoFixPermissionActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        assertTrue("the download fails", waitFor(() -> "设置失败".equals(AccountTestEnv.lastToast())));
        assertFalse("a new setting may start", setter.isInSetting());
    }

    @Test
    public void callShowSetWithoutListenerShowsTheSuccessTip() throws Exception {
        WallpaperTestEnv.install();
        android.app.Activity page = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        VideoData video = new VideoData(); // no id, so no set is logged
        File file = new File(app.getFilesDir(), "here.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1); // already downloaded
        }
        video.path = file.getAbsolutePath();

        com.soldaren.wallpaper.video.callshow.SimpleVideoCallshowSetterImpl setter =
                new com.soldaren.wallpaper.video.callshow.SimpleVideoCallshowSetterImpl();

        setter.setCallshow(page, video);
        Robolectric.buildActivity(AutoFixPermissionActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        assertTrue("the success tip shows", waitFor(() -> "设置成功".equals(AccountTestEnv.lastToast())));
        assertFalse(setter.isInSetting());
    }
}
