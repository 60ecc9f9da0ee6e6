package com.soldaren.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.soldaren.wallpaper.user.AccountTestEnv.findText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.stubserver.CallShowStubServer;
import com.soldaren.stubserver.RingServer;
import com.soldaren.stubserver.StubServer;
import com.soldaren.stubserver.YoukuServer;
import androidx.lifecycle.ViewModelProvider;

import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.RingTestEnv;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ringtone.activity.WelcomeActivity;
import com.soldaren.util.PlayerServiceUtil;
import com.soldaren.wallpaper.ui.SplashActivity;
import com.soldaren.wallpaper.ui.detail.WpDetailActivity;
import com.soldaren.wallpaper.ui.detail.WpDetailViewMode;
import com.soldaren.wallpaper.ui.promotions.PromotionsActivity;
import com.soldaren.wallpaper.user.AccountTestEnv;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.PromotionsHelper;
import com.soldaren.wallpaper.utils.push.DDPushManager;
import com.soldaren.wallpaper.video.ui.AutoChangeMediaActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the program as its host would, under Robolectric: the server stand-ins on 127.0.0.1 (API,
 * ringtone, Youku, 360 cloud) with the app pointed at them, the Application named in the manifest, then the manifest's launcher
 * activity, following each activity it starts. Each activity reached is printed and its screen
 * saved as a PNG under target/screens/. On a first start the program asks for consent to its
 * privacy terms; the runner answers "同意" as the user would. On MainActivity it touches the Mine
 * tab's label and, back on the home tab, the home grid's "原创" label and the "最新" tab label, as a finger would. From the
 * start, the Mine tab's banner opens the server's promotion, a push naming an album ends on that
 * album, and the plugin's add-to-auto-change message ends on the auto-change page. The ringtone app starts from its own launcher entry (WelcomeActivity, picked by class name as
 * is SplashActivity) to its main screen, where a ring plays and 我的铃声 holds the ring liked.
 *
 * Run: mvn -B -q test -Dtest=StartRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {
    /** How long an activity may run without starting another before the run ends. */
    private static final long SETTLE_MS = 8000;
    private static final long STEP_MS = 50;
    private static final File SCREENS = new File("target/screens");

    private static StubServer server;
    private static RingServer ringServer;
    private static YoukuServer youkuServer;
    private static CallShowStubServer callShowServer;
    private static int screenCount = 0;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StubServer.start(0).applyToApp();
        System.out.println("[start] API server stand-in at " + server.baseUrl());
        ringServer = RingServer.start(0).applyToApp();
        youkuServer = YoukuServer.start(0).applyToApp();
        callShowServer = CallShowStubServer.start(0).applyToApp();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            ringServer.stop();
            youkuServer.stop();
            callShowServer.stop();
        }
    }

    @Test
    public void launcherReachesMainActivityWithItsTabBar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[start] application: " + app.getClass().getName());

        Intent launch = launcher(app, SplashActivity.class.getName());

        Activity last = follow(launch);

        assertEquals("com.soldaren.wallpaper.ui.main.MainActivity", last.getClass().getName());
        View tabBar = last.findViewById(com.soldaren.wallpaper.R.id.home_rl);
        assertNotNull(tabBar);
        assertTrue("the tab bar is shown", tabBar.isShown());
        // The first tab shows wallpaper rows below its tabs, on the screen.
        View tabs = last.findViewById(com.soldaren.wallpaper.R.id.tab_view);
        View row = ((ViewGroup) last.findViewById(com.soldaren.wallpaper.R.id.list_rv)).getChildAt(0);
        int tabsTop = top(tabs);
        assertTrue("a wallpaper row lies on the screen below the tabs", top(row) >= tabsTop + tabs.getHeight()
                && top(row) + row.getHeight() / 2 < last.getWindow().getDecorView().getHeight());

        // A finger on a tab's label switches the tab; one on a home grid label opens its screen.
        View mineTab = last.findViewById(com.soldaren.wallpaper.R.id.mycenter_rl);
        tap(last, last.findViewById(com.soldaren.wallpaper.R.id.tab_mine_tv));
        assertTrue("the Mine tab is selected", mineTab.isSelected());
        assertTrue(((androidx.fragment.app.FragmentActivity) last).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.soldaren.wallpaper.ui.main.MineHomeFragment && f.isVisible()));
        saveScreen(last);
        tap(last, last.findViewById(com.soldaren.wallpaper.R.id.tab_home_tv));
        assertTrue(tabBar.isSelected());
        tap(last, findText(last.getWindow().getDecorView(), "原创"));
        Intent opened = shadowOf(last).getNextStartedActivity();
        assertEquals("com.soldaren.wallpaper.ui.original.OriginActivity", opened.getComponent().getClassName());

        // The upload button's popup offers its entries to a finger: upload asks a new user to log in.
        tap(last, last.findViewById(com.soldaren.wallpaper.R.id.upload_floating_btn));
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        tap(popup.getRootView(), popup.findViewById(com.soldaren.wallpaper.R.id.upload_fl));
        assertEquals(UserLoginActivity.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());

        // A finger drawn up the list scrolls the header away; the tabs stay over the list.
        drag(last, row, -500);
        assertTrue("the header scrolls away", top(tabs) < tabsTop && tabs.isShown());
        // A finger on a tab's label shows its page, and that label is drawn as the selected one.
        TextView hot = (TextView) findText(tabs, "最热");
        TextView newest = (TextView) findText(tabs, "最新");
        int selectedColor = hot.getCurrentTextColor();
        tap(last, newest);
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) last.findViewById(com.soldaren.wallpaper.R.id.pager_vp)).getCurrentItem());
        assertEquals("the tapped label is the selected one", selectedColor, newest.getCurrentTextColor());
        saveScreen(last);
    }

    private static int top(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return xy[1];
    }

    /** Draws a finger from the middle of the view by dy pixels, as a scroll would. */
    private static void drag(Activity activity, View view, int dy) {
        float x = view.getWidth() / 2f;
        float y = top(view) + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        View decor = activity.getWindow().getDecorView();
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            decor.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + i * 16, android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 200, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Touches the middle of the view on the window, as a finger would, and lets the taps run. */
    private static void tap(Activity activity, View view) throws InterruptedException {
        tap(activity.getWindow().getDecorView(), view);
    }

    private static void tap(View decor, View view) throws InterruptedException {
        Thread.sleep(600);
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f;
        float y = xy[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void mineBannerOpensTheStandInsPromotion() throws Exception {
        // a new process holds no promotion until the start requests it
        PromotionsHelper.sPromotionsData = null;
        Application app = RuntimeEnvironment.getApplication();
        Activity main = follow(launcher(app, SplashActivity.class.getName()));

        main.findViewById(com.soldaren.wallpaper.R.id.mycenter_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View banner = main.findViewById(com.soldaren.wallpaper.R.id.promotion_iv);
        assertTrue("the Mine tab shows the promotion banner", banner.isShown());
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        saveScreen(main);
        banner.performClick();
        Activity promotions = follow(shadowOf(main).getNextStartedActivity());

        assertEquals(PromotionsActivity.class, promotions.getClass());
        assertFalse(promotions.isFinishing());
        assertEquals("新人七日礼", ((DDTopBar) promotions.findViewById(com.soldaren.wallpaper.R.id.top_bar)).getTitleNameTv().getText().toString());
        // a guest sees the promotion's tasks, each with its button
        View task = AccountTestEnv.row(promotions.findViewById(com.soldaren.wallpaper.R.id.list_rv), "签到一次");
        assertEquals("去签到", ((TextView) task.findViewById(com.soldaren.wallpaper.R.id.action_tv)).getText().toString());
    }

    @Test
    public void pushWithAnAlbumIdEndsOnThatAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DDPushManager.Ins.dealWithNotification(app, "{\"push_album_id\":\"1\"}");
        Activity last = follow(shadowOf(app).getNextStartedActivity());

        assertEquals(WpDetailActivity.class, last.getClass());
        WpDetailViewMode shown = new ViewModelProvider((WpDetailActivity) last).get(WpDetailViewMode.class);
        assertEquals(800000001, shown.mListId);
        assertEquals(101, shown.mCurData.getDataid());
    }

    @Test
    public void pluginAddToAutoChangeMessageEndsOnTheAutoChangePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // storage allowed, which the page asks a plugin older than 2090 for
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // sent by the video desk plugin: 116 asks the app to open its auto-change page
        Intent message = new Intent("com.soldaren.wallpaper.action.PLUGINMESSAGEHANDING").putExtra("key_action", 116);
        Activity last = follow(message.setComponent(message.resolveActivity(app.getPackageManager())));

        assertEquals(AutoChangeMediaActivity.class, last.getClass());
    }

    @Test
    public void passThroughAlbumPushNotificationEndsOnThatAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DDPushManager.Ins.dealWithCustomMessage(app, "{\"push_album_id\":\"2\",\"push_title\":\"少女与夏天\",\"push_desp\":\"夏日主题\"}", "umeng");
        android.app.Notification shown = shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        Activity last = follow(shadowOf(shown.contentIntent).getSavedIntent());

        assertEquals(WpDetailActivity.class, last.getClass());
        assertEquals(800000002, new ViewModelProvider((WpDetailActivity) last).get(WpDetailViewMode.class).mListId);
    }

    @Test
    public void ringtoneLauncherLeadsANewUserToItsMainScreenWhereARingPlays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a new process: the welcome screen hasn't started the main screen yet
        ReflectionHelpers.setStaticField(WelcomeActivity.class, "mainStarted", false);
        // the host's part: storage mounted, the player service created when the app binds it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RingTestEnv.hostPlayerService();

        Activity main = follow(launcher(app, WelcomeActivity.class.getName()));

        assertEquals(RingToneMelnodexActivity.class, main.getClass());
        // a finger on a ring of the first home tab plays it and opens its 分享/喜欢/设铃声 row
        View ring = findText(main.findViewById(com.soldaren.ringtone.R.id.vPager), "海浪声");
        tap(main, ring);
        assertTrue("the ring plays", waitFor(() -> PlayerServiceUtil.getInstance().getService().isPlaying()));
        assertTrue("its row offers 设铃声", waitFor(() -> findText(main.findViewById(com.soldaren.ringtone.R.id.vPager), "设铃声").isShown()));
        saveScreen(main);
        // 喜欢 keeps it in 我的铃声's 收藏
        tap(main, findText(main.findViewById(com.soldaren.ringtone.R.id.vPager), "喜欢"));
        tap(main, main.findViewById(com.soldaren.ringtone.R.id.buttonMyRingtone));
        View myRings = main.findViewById(com.soldaren.ringtone.R.id.vp_myring_pager);
        assertTrue("收藏 shows the liked ring", waitFor(() -> findText(myRings, "海浪声") != null && findText(myRings, "海浪声").isShown()));
        saveScreen(main);
    }

    /** The intent a launcher builds for the manifest's launcher activity of that class name. */
    private static Intent launcher(Application app, String className) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            if (info.activityInfo.name.equals(className)) {
                return main.setClassName(app.getPackageName(), className).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        throw new AssertionError("the manifest names " + className + " as a launcher");
    }

    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            Thread.sleep(STEP_MS);
        }
        return condition.getAsBoolean();
    }

    /** Starts the given activity and each one it starts in turn; returns the last one reached. */
    private Activity follow(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = build(intent).setup();
        while (true) {
            Activity activity = controller.get();
            System.out.println("[start] reached " + activity.getClass().getName());
            Intent next = runUntilNextStart(activity);
            if (next == null) {
                saveScreen(activity);
                return activity;
            }
            saveScreen(activity);
            System.out.println("[start] " + activity.getClass().getSimpleName() + " starts "
                    + next.getComponent().getClassName());
            controller.pause();
            ActivityController<? extends Activity> nextController = build(next).setup();
            controller.stop();
            if (activity.isFinishing()) {
                controller.destroy();
            }
            controller = nextController;
        }
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> build(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        return Robolectric.buildActivity(cls, AccountTestEnv.delivered(intent));
    }

    /**
     * Lets the main looper and the clock run until the activity starts another one, or until it has
     * run SETTLE_MS without doing so (then null).
     */
    private Intent runUntilNextStart(Activity activity) throws Exception {
        long idleSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - idleSince < SETTLE_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && answerConsent(activity, dialog)) {
                idleSince = System.currentTimeMillis();
            }
            Thread.sleep(STEP_MS);
        }
        return null;
    }

    /** The user's part on a first start: the privacy consent is answered with "同意". */
    private boolean answerConsent(Activity activity, Dialog dialog) throws IOException {
        View agree = findText(dialog.getWindow().getDecorView(), "同意");
        if (agree == null) {
            return false;
        }
        System.out.println("[start] " + activity.getClass().getSimpleName() + " asks for consent; answering 同意");
        saveScreen(activity);
        agree.performClick();
        return true;
    }

    /** Draws the activity's window, with a showing dialog dimmed over it, to a PNG. */
    private void saveScreen(Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        if (width == 0 || height == 0) {
            width = activity.getResources().getDisplayMetrics().widthPixels;
            height = activity.getResources().getDisplayMetrics().heightPixels;
            layout(decor, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogDecor = dialog.getWindow().getDecorView();
            if (dialogDecor.getWidth() == 0) {
                layout(dialogDecor, width * 9 / 10, height * 7 / 10);
            }
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((width - dialogDecor.getWidth()) / 2f, (height - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
            canvas.restore();
        }

        SCREENS.mkdirs();
        File file = new File(SCREENS, String.format("%02d-%s.png", ++screenCount, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screen saved: " + file.getPath());
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
