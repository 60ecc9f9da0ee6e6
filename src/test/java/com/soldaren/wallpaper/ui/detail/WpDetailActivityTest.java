package com.soldaren.wallpaper.ui.detail;

import static com.soldaren.wallpaper.video.WallpaperTestEnv.confirmPicker;
import static com.soldaren.wallpaper.video.WallpaperTestEnv.trySetUpWithoutPlugin;
import static com.soldaren.wallpaper.video.WallpaperTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.utils.GsonUtils;
import com.soldaren.core.permissioncompat.confirm.PermissionConfirmManager;
import com.soldaren.lockscreen.LockScreenParamsData;
import com.soldaren.stubserver.StubServer;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.rewardad.RewardVideoAd;
import com.soldaren.wallpaper.data.DataManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.ui.WallpaperListFragment;
import com.soldaren.wallpaper.ui.album.AlbumActivity;
import com.soldaren.wallpaper.ui.coin.freead.FreeAdDetailActivity;
import com.soldaren.wallpaper.user.AccountTestEnv;
import com.soldaren.wallpaper.video.WallpaperTestEnv;
import com.soldaren.wallpaper.video.service.LiveWallpaperService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;

/**
 * Browsing: the hot wallpaper list page loads from the server stand-in, and tapping its second
 * wallpaper opens the detail screen on that wallpaper; setting it there shows it as the wallpaper;
 * a tap on the picture hides its buttons;
 * tapping an album in the album list opens the detail screen on the album's pictures; an original
 * offers its unlock choices, and unlocked with a privilege coupon it is set as lock screen and
 * wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WpDetailActivityTest {

    /** The app reads its server setting when its classes load, so the stand-in starts first. */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.shared();
    }

    @Test
    public void tappingAListItemOpensItsDetail() throws Exception {
        WallpaperTestEnv.install();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, WallpaperListFragment.newInstance(false, 20000, "最热", "test"))
                .commitNow();
        RecyclerView list = host.findViewById(R.id.list_rv);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertTrue("the list page shows wallpapers", waitFor(() -> {
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(1) != null;
        }));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(WpDetailActivity.class.getName(), next.getComponent().getClassName());

        WpDetailActivity detail = Robolectric.buildActivity(WpDetailActivity.class, next).setup().get();
        assertFalse(detail.isFinishing());
        WpDetailViewMode shown = new ViewModelProvider(detail).get(WpDetailViewMode.class);
        assertEquals(1, shown.mPosition);
        BaseData tapped = shown.mList.getListData(1);
        assertTrue(tapped.getDataid() > 0);
        assertEquals(tapped.getDataid(), shown.resId);
        assertPictureFillsThePageUnderItsTitleAndButtons(detail, shown.mPosition);

        // Setting it: the picture is downloaded, set without the plugin, and the app's engine
        // draws it on the wallpaper surface from its file.
        WallpaperData picture = (WallpaperData) tapped;
        while (shadowOf(detail).getNextStartedActivityForResult() != null) {
            // the list's start of this screen is not the one looked for below
        }
        detail.findViewById(R.id.set_wallpaper_view).performClick();
        assertTrue("the picture is downloaded", waitFor(() -> picture.localPath != null && new File(picture.localPath).length() > 0));
        trySetUpWithoutPlugin(detail);
        assertNotNull(confirmPicker(detail));
        Bitmap screen = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        SurfaceHolder surface = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(screen);
            }
        };
        WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
        engine.onCreate(surface);
        engine.onSurfaceCreated(surface);
        Bitmap file = BitmapFactory.decodeFile(picture.localPath);
        int expected = file.getPixel(file.getWidth() / 2, file.getHeight() / 2);
        int drawn = screen.getPixel(180, 320);
        assertTrue(Integer.toHexString(drawn) + " ~ " + Integer.toHexString(expected),
                Math.abs(Color.red(drawn) - Color.red(expected)) < 12
                        && Math.abs(Color.green(drawn) - Color.green(expected)) < 12
                        && Math.abs(Color.blue(drawn) - Color.blue(expected)) < 12);
    }

    /** The picture's page fills the window; the title and the set buttons lie over it, on screen. */
    private static void assertPictureFillsThePageUnderItsTitleAndButtons(WpDetailActivity detail, int position) {
        View window = detail.getWindow().getDecorView();
        RecyclerView pager = detail.findViewById(R.id.list_rv);
        View page = pager.getLayoutManager().findViewByPosition(position);
        assertEquals(window.getWidth(), page.getWidth());
        assertEquals(window.getHeight(), page.getHeight());
        int titleBottom = 0;
        for (int id : new int[]{R.id.title_tv, R.id.set_callshow_view, R.id.set_wallpaper_view, R.id.set_lockscreen_view}) {
            View part = detail.findViewById(id);
            int[] xy = new int[2];
            part.getLocationInWindow(xy);
            assertTrue("on screen with a size: " + part, part.isShown() && part.getWidth() > 0 && part.getHeight() > 0
                    && xy[0] >= 0 && xy[0] + part.getWidth() <= window.getWidth()
                    && xy[1] >= titleBottom && xy[1] + part.getHeight() <= window.getHeight());
            if (id == R.id.title_tv) {
                titleBottom = xy[1] + part.getHeight();
            }
        }
    }

    @Test
    public void tappingThePictureHidesItsButtons() throws Exception {
        WallpaperTestEnv.install();
        WpDetailActivity detail = WallpaperTestEnv.openDetail(false, 20000, 1); // not an original
        View button = detail.findViewById(R.id.set_wallpaper_view);
        assertTrue(waitFor(button::isShown));
        View window = detail.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        float x = window.getWidth() / 2f, y = window.getHeight() / 2f;
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue("a tap on the picture hides the buttons", waitFor(() -> !button.isShown()));
    }

    @Test
    public void tappingAnAlbumOpensItsPictures() throws Exception {
        WallpaperTestEnv.install();
        AlbumActivity albums = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        RecyclerView[] list = new RecyclerView[1];
        assertTrue("the album list shows albums", waitFor(() -> {
            list[0] = albums.findViewById(R.id.list_rv);
            if (list[0] == null) {
                return false;
            }
            list[0].measure(0, 0);
            list[0].layout(0, 0, 1080, 1920);
            return list[0].findViewHolderForAdapterPosition(0) != null;
        }));
        list[0].findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue("the album opens", waitFor(() -> shadowOf(albums).peekNextStartedActivity() != null));
        Intent next = shadowOf(albums).getNextStartedActivity();
        assertEquals(WpDetailActivity.class.getName(), next.getComponent().getClassName());

        WpDetailActivity detail = Robolectric.buildActivity(WpDetailActivity.class, next).setup().get();
        assertFalse(detail.isFinishing());
        WpDetailViewMode shown = new ViewModelProvider(detail).get(WpDetailViewMode.class);
        assertTrue("the detail holds the album's pictures", shown.mList.getListSize() > 1);
        assertEquals(shown.mList.getListData(0).getDataid(), shown.resId);
    }

    @Test
    public void anOriginalUnlockedWithACouponIsSetAsLockScreenAndWallpaper() throws Exception {
        AccountTestEnv.install();
        WallpaperTestEnv.install();
        // as at the start (SplashActivity): the server's config, which has originals unlocked first
        ServerConfig.getInstance().loadServerConfig();
        assertTrue("config loaded", waitFor(ServerConfig.getInstance()::isUpdateComplete));
        ShadowSettings.setCanDrawOverlays(true);
        PermissionConfirmManager.getInstance(RuntimeEnvironment.getApplication()).savePermissionConfirmResult(3, true);
        AccountTestEnv.login("13800000002"); // not the uploader of 云海; 300 coins

        WpDetailActivity detail = WallpaperTestEnv.openDetail(false, 20000, 0); // 云海, an original
        WallpaperData picture = (WallpaperData) new ViewModelProvider(detail).get(WpDetailViewMode.class).mCurData;
        assertTrue(picture.original);
        View byCoupon = detail.findViewById(R.id.origin_unlock_by_privilege_ll);
        assertTrue("the unlock choices show", detail.findViewById(R.id.origin_unlock_by_ad_ll).isShown() && byCoupon.isShown());
        assertFalse(detail.findViewById(R.id.set_lockscreen_view).isShown());

        // a privilege coupon (原创免广告5次) bought with coins
        GoodsData coupon = GsonUtils.jsonToBean("{\"id\":\"1002001\",\"type\":1002}", GoodsData.class);
        FreeAdDetailActivity shop = Robolectric.buildActivity(FreeAdDetailActivity.class,
                new Intent(detail, FreeAdDetailActivity.class).putExtra("extra_goods_data", coupon)).setup().get();
        String buy = shop.getString(R.string.wallpaperdd_goods_detail_buy);
        assertTrue(waitFor(() -> buy.contentEquals(((TextView) shop.findViewById(R.id.buy_tv)).getText())));
        AccountTestEnv.tap(shop.findViewById(R.id.buy_tv));
        AccountTestEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.rightButton)); // 确定
        assertTrue("bought", waitFor(() -> "购买成功".equals(AccountTestEnv.lastToast())));
        shop.finish();

        AccountTestEnv.tap(byCoupon);
        assertTrue("unlocked", waitFor(() -> detail.findViewById(R.id.set_lockscreen_view).isShown()));
        AccountTestEnv.tap(detail.findViewById(R.id.set_lockscreen_view));
        assertTrue("downloaded and set as lock screen",
                waitFor(() -> String.valueOf(AccountTestEnv.lastToast()).startsWith("锁屏设置成功")));
        assertTrue(new File(picture.localPath).length() > 0);
        assertEquals(picture.localPath, LockScreenParamsData.getInstance().getPath());

        while (shadowOf(detail).getNextStartedActivityForResult() != null) {
            // the list's start of this screen is not the one looked for below
        }
        AccountTestEnv.tap(detail.findViewById(R.id.set_wallpaper_view));
        trySetUpWithoutPlugin(detail);
        assertNotNull("set as wallpaper", confirmPicker(detail));
    }

    /** The slide ads between the detail's wallpapers: a position set to three ads asks for three. */
    @Test
    public void slideAdPositionAsksForItsConfiguredCount() {
        assertEquals(3, com.soldaren.wallpaper.ad.drawad.DrawAdPosData.newInstance("tt|1|945636516|3|N|0").getRequestCount());
    }

    /** Free downloads are counted per kind: using up or refilling the pictures' leaves the live wallpapers'. */
    @Test
    public void pictureFreeDownloadsLeaveTheLiveWallpapersCount() {
        DataManager data = AppDepend.Ins.provideDataManager();
        data.resetRewardSettingCount(RewardVideoAd.LIVE_WP_REWARD);
        int videos = data.getRewardSettingCount(RewardVideoAd.LIVE_WP_REWARD);
        data.subRewardSettingCount(RewardVideoAd.IMAGE_REWARD);
        assertEquals(videos, data.getRewardSettingCount(RewardVideoAd.LIVE_WP_REWARD));
        data.subRewardSettingCount(RewardVideoAd.LIVE_WP_REWARD);
        data.resetRewardSettingCount(RewardVideoAd.IMAGE_REWARD);
        assertEquals(videos - 1, data.getRewardSettingCount(RewardVideoAd.LIVE_WP_REWARD));
    }
}
