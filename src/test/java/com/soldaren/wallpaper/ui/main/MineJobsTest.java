package com.soldaren.wallpaper.ui.main;

import static com.soldaren.wallpaper.video.WallpaperTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.stubserver.StubServer;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.db.greendao.GreenDaoOpenHelper;
import com.soldaren.wallpaper.data.db.greendao.table.CollectAlbum;
import com.soldaren.wallpaper.data.db.greendao.table.DaoMaster;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.manager.CollectManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.ui.WallpaperListFragment;
import com.soldaren.wallpaper.ui.coin.record.CoinRecordActivity;
import com.soldaren.wallpaper.ui.coin.record.CoinRecordFragment;
import com.soldaren.wallpaper.ui.coin.task.CoinTaskActivity;
import com.soldaren.wallpaper.ui.community.PostDetailActivity;
import com.soldaren.wallpaper.ui.detail.WpDetailActivity;
import com.soldaren.wallpaper.ui.detail.WpDetailViewMode;
import com.soldaren.wallpaper.ui.level.UserLevelActivity;
import com.soldaren.wallpaper.ui.medal.UserMedalActivity;
import com.soldaren.wallpaper.ui.promotions.PromotionsActivity;
import com.soldaren.wallpaper.user.UserMessageActivity;
import com.soldaren.wallpaper.user.collect.UserCollectActivity;
import com.soldaren.wallpaper.user.collect.UserCollectFragment;
import com.soldaren.wallpaper.user.collect.UserCollectV2Activity;
import com.soldaren.wallpaper.user.collect.UserMediaFragment;
import com.soldaren.wallpaper.user.AccountTestEnv;
import com.soldaren.wallpaper.utils.PromotionsHelper;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.WallpaperTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Jobs reached from the Mine tab against the server stand-in: the message centre's 新增粉丝 page
 * lists a follower, 收到的赞 words another user's like and 评论我的 lists the comment they wrote on
 * the signed-in user's post, a wallpaper collected from
 * its detail is listed under 收藏 → 图片, the banner's promotion tasks open their screens and pay
 * their reward, a medal's button opens its task's screen, and 多多币记录 lists gains and purchases
 * each under its own tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /** The Mine tab as MainActivity shows it; returns its host activity. */
    private static AppCompatActivity showMine() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MineHomeFragment.newInstance()).commitNow();
        return host;
    }

    /** Taps a view as a finger would (after the app's fast-click interval) and returns what it started. */
    private static Intent tap(Activity activity, View view) throws InterruptedException {
        Thread.sleep(600);
        view.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Lays a list out as a screen tall enough for a few rows would. */
    private static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
    }

    /** The text the list's rows show. */
    private static String rowsText(RecyclerView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < layOut(list).getChildCount(); i++) {
            appendText(list.getChildAt(i), text);
        }
        return text.toString();
    }

    private static void appendText(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Another user's client: signs in by phone and comments on a post through the API. */
    private static void commentAsOtherUser(String phone, int postId, String text) throws Exception {
        String reply = call("loginv2", "{\"phone\":\"" + phone + "\"}");
        String token = com.google.gson.JsonParser.parseString(reply).getAsJsonObject()
                .getAsJsonObject("ret").get("utoken").getAsString();
        call("commentv2", "{\"utoken\":\"" + token + "\",\"to_post_id\":" + postId + ",\"text\":\"" + text + "\"}");
        call("up", "{\"utoken\":\"" + token + "\",\"postid\":" + postId + "}");
    }

    /** Taps the message centre's entry of that name and returns the list of the page it shows. */
    private static RecyclerView openPage(UserMessageActivity centre, String entry) throws InterruptedException {
        RecyclerView heads = centre.findViewById(R.id.message_rv);
        heads.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        heads.layout(0, 0, 720, heads.getMeasuredHeight());
        View head = null;
        for (int i = 0; i < heads.getChildCount(); i++) {
            TextView name = heads.getChildAt(i).findViewById(R.id.message_name_tv);
            if (entry.contentEquals(name.getText())) {
                head = heads.getChildAt(i).findViewById(R.id.content_rl);
            }
        }
        assertNotNull("the message centre offers " + entry, head);
        Thread.sleep(600);
        head.performClick();
        waitFor(() -> centre.findViewById(R.id.other_container).findViewById(R.id.list_rv) != null);
        return centre.findViewById(R.id.other_container).findViewById(R.id.list_rv);
    }

    private static String call(String type, String data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.shared().baseUrl() + "type=" + type).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void levelInfoPageIsForTheUserNowSignedIn() throws Exception {
        AccountTestEnv.install();
        for (String phone : new String[]{"13800000001", "13800000002"}) {
            AccountTestEnv.login(phone);
            UserLevelActivity level = Robolectric.buildActivity(UserLevelActivity.class).setup().get();
            Intent web = tap(level, level.findViewById(R.id.title_right_tv));
            assertTrue(web.getStringExtra("key_url"),
                    web.getStringExtra("key_url").endsWith("&suid=" + WallpaperLoginUtils.getInstance().getUserId()));
        }
    }

    @Test
    public void messageCentreListsACommentOnTheUsersPost() throws Exception {
        AccountTestEnv.install();
        AccountTestEnv.login("13800000001"); // the seed user who wrote post 9001
        commentAsOtherUser("13800000002", 9001, "拍得真好"); // and likes it

        AppCompatActivity host = showMine();
        Intent next = tap(host, host.findViewById(R.id.user_message_rl));
        assertEquals(UserMessageActivity.class.getName(), next.getComponent().getClassName());
        UserMessageActivity centre = Robolectric.buildActivity(UserMessageActivity.class, next).setup().get();

        RecyclerView fans = openPage(Robolectric.buildActivity(UserMessageActivity.class, next).setup().get(), "新增粉丝");
        assertTrue("新增粉丝 lists who follows the user", waitFor(() -> rowsText(fans).contains("二次元小站|")));
        RecyclerView praise = openPage(Robolectric.buildActivity(UserMessageActivity.class, next).setup().get(), "收到的赞");
        assertTrue("收到的赞 words the like", waitFor(() -> rowsText(praise).contains("二次元小站 赞了我的帖子")));

        RecyclerView list = openPage(centre, "评论我的");
        assertTrue("the page lists who commented on which post", waitFor(() -> rowsText(list).contains("二次元小站 评论了我的帖子")));

        Intent post = tap(centre, list.getChildAt(0));
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, post).setup().get();
        RecyclerView thread = detail.findViewById(R.id.list_rv);
        assertTrue("the post opened from it shows the comment", waitFor(() -> rowsText(thread).contains("拍得真好")));
    }

    @Test
    public void wallpaperCollectedFromItsDetailIsListedUnderCollect() throws Exception {
        WallpaperTestEnv.install();
        AccountTestEnv.login("13900003333");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, WallpaperListFragment.newInstance(false, 20000, "最热", "test"))
                .commitNow();
        RecyclerView wallpapers = host.findViewById(R.id.list_rv);
        assertTrue("the list page shows wallpapers", waitFor(() -> layOut(wallpapers).findViewHolderForAdapterPosition(1) != null));
        WpDetailActivity detail = Robolectric.buildActivity(WpDetailActivity.class,
                tap(host, wallpapers.findViewHolderForAdapterPosition(1).itemView)).setup().get();
        waitFor(() -> detail.findViewById(R.id.praise_btn).isShown());
        Thread.sleep(600);
        detail.findViewById(R.id.praise_btn).performClick();
        BaseData shown = new ViewModelProvider(detail).get(WpDetailViewMode.class).mCurData;
        assertTrue("collected", waitFor(() -> CollectManager.PIC.contains(shown.getDataid())));

        AppCompatActivity mine = showMine();
        Intent next = tap(mine, mine.findViewById(R.id.collect_image_tv));
        assertEquals(UserCollectActivity.class.getName(), next.getComponent().getClassName());
        UserCollectActivity collect = Robolectric.buildActivity(UserCollectActivity.class, next).setup().get();
        View images = imageTab(collect);
        RecyclerView list = images.findViewById(R.id.list_rv);
        MelnodexList<?> shownList = WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
        assertTrue("the wallpaper is listed", waitFor(() -> layOut(list).getChildCount() > 0
                && list.getChildAt(0).findViewById(R.id.pic_iv).isShown()));
        assertEquals(shown.getDataid(), ((BaseData) shownList.getListData(0)).getDataid());
        assertFalse("no 'nothing collected' page with it", images.findViewById(R.id.list_empty_fl).isShown());
    }

    @Test
    public void collectScreenOpensOnTheCollectedVideos() throws Exception {
        WallpaperTestEnv.install();
        UserCollectV2Activity collect = Robolectric.buildActivity(UserCollectV2Activity.class).setup().get();
        assertTrue("the video tab lists the collected videos", waitFor(() -> {
            for (Fragment tab : collect.getSupportFragmentManager().getFragments()) {
                if (tab instanceof UserCollectFragment && tab.requireArguments().getBoolean("key_is_video_list")) {
                    for (Fragment child : tab.getChildFragmentManager().getFragments()) {
                        if (child instanceof UserMediaFragment && !child.isHidden()) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }));
    }

    @Test
    public void collectedAlbumsOutliveADatabaseUpgradeAndDowngrade() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        GreenDaoOpenHelper older = new GreenDaoOpenHelper(app, "upgrade.db");
        org.greenrobot.greendao.database.Database db = older.getWritableDb();
        new DaoMaster(db).newSession().getCollectAlbumDao().insert(new CollectAlbum(7));
        db.execSQL("PRAGMA user_version = 1"); // as the previous version left it
        older.close();

        db = new GreenDaoOpenHelper(app, "upgrade.db").getWritableDb();
        assertEquals("the collected album is kept", 1, new DaoMaster(db).newSession().getCollectAlbumDao().count());

        db.execSQL("PRAGMA user_version = 3"); // as a later version left it
        db.close();
        db = new GreenDaoOpenHelper(app, "upgrade.db").getWritableDb();
        assertEquals("the collected album is kept on a downgrade", 1, new DaoMaster(db).newSession().getCollectAlbumDao().count());
    }

    private static int coins() {
        return Integer.parseInt(WallpaperLoginUtils.getInstance().getUserData().getCoinCount());
    }

    @Test
    public void promotionTaskOpensItsScreenAndItsRewardRaisesTheBalance() throws Exception {
        AccountTestEnv.install();
        AccountTestEnv.login("13900004444");
        AppDepend.Ins.provideDataManager().getPromotionsInfo().enqueue(null); // as the splash does
        waitFor(() -> PromotionsHelper.sPromotionsData != null);
        AppCompatActivity mine = showMine();
        PromotionsActivity page = Robolectric.buildActivity(PromotionsActivity.class,
                tap(mine, mine.findViewById(R.id.promotion_iv))).setup().get();
        RecyclerView tasks = page.findViewById(R.id.list_rv);
        TextView button = AccountTestEnv.row(tasks, "签到一次").findViewById(R.id.action_tv);
        assertEquals("去签到", button.getText().toString());

        AccountTestEnv.tap(button); // opens the sign dialog, where the user signs in
        AccountTestEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.sign_in_tv));
        assertTrue("the task is done", waitFor(() -> rowsText(tasks).contains("|领取|")));
        int before = coins();
        AccountTestEnv.tap(AccountTestEnv.row(tasks, "一键领取").findViewById(R.id.action_tv));
        assertTrue("一键领取 pays the task", waitFor(() -> coins() == before + 20));
    }

    @Test
    public void medalButtonOpensTheScreenOfItsTask() throws Exception {
        AccountTestEnv.install();
        AccountTestEnv.login("13900006666");
        AppCompatActivity mine = showMine();
        UserMedalActivity medals = Robolectric.buildActivity(UserMedalActivity.class,
                tap(mine, mine.findViewById(R.id.medal_view))).setup().get();
        RecyclerView list = medals.findViewById(R.id.content_fl).findViewById(R.id.list_rv);
        AccountTestEnv.tap(AccountTestEnv.row(list, "签到达人"));
        Intent next = tap(medals, ShadowDialog.getLatestDialog().findViewById(R.id.medal_btn));
        assertEquals(CoinTaskActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void coinRecordListsGainsAndPurchasesEachUnderItsTab() throws Exception {
        AccountTestEnv.install();
        AccountTestEnv.login("13900005555");
        AppDepend.Ins.provideDataManager().sign().execute(); // +10 每日签到
        AppDepend.Ins.provideDataManager().buyGoods("1001001", 1).execute(); // -50 免原生广告1天
        AppCompatActivity mine = showMine();
        Activity tasks = Robolectric.buildActivity(CoinTaskActivity.class, tap(mine, mine.findViewById(R.id.coin_view))).setup().get();
        CoinRecordActivity record = Robolectric.buildActivity(CoinRecordActivity.class,
                tap(tasks, ((DDTopBar) tasks.findViewById(R.id.top_bar)).getRightTv())).setup().get();
        String all = recordTab(record, "全部记录", -1);
        assertTrue(all, all.contains("每日签到|") && all.contains("|+10 多多币|余额: 60多多币|"));
        assertTrue(all, all.contains("购买免原生广告1天|") && all.contains("|-50 多多币|余额: 10多多币|"));
        String got = recordTab(record, "获取记录", 1);
        assertTrue(got, got.contains("|+10 多多币|") && !got.contains("购买"));
        String spent = recordTab(record, "支出记录", 0);
        assertTrue(spent, spent.contains("|-50 多多币|") && !spent.contains("每日签到"));
    }

    @Test
    public void recreatedCoinRecordStillShowsItsTabs() throws Exception {
        AccountTestEnv.install();
        AccountTestEnv.login("13900005556");
        CoinRecordActivity record = Robolectric.buildActivity(CoinRecordActivity.class).setup().recreate().get();
        assertTrue("the record tabs are shown", waitFor(() ->
                AccountTestEnv.findText(record.getWindow().getDecorView(), "获取记录") != null));
    }

    /** The rows of a 多多币记录 tab (kind as the tab asks: 1 got, 0 spent, -1 all), once its label is tapped. */
    private static String recordTab(CoinRecordActivity record, String label, int kind) throws Exception {
        AccountTestEnv.tap(AccountTestEnv.findText(record.getWindow().getDecorView(), label));
        for (Fragment tabs : record.getSupportFragmentManager().getFragments()) {
            for (Fragment tab : tabs.getChildFragmentManager().getFragments()) {
                if (tab instanceof CoinRecordFragment && tab.requireArguments().getInt("KEY_BILL_LIST_TYPE") == kind) {
                    RecyclerView list = tab.requireView().findViewById(R.id.list_rv);
                    waitFor(() -> layOut(list).getChildCount() > 0);
                    return rowsText(list);
                }
            }
        }
        return "";
    }

    /** The view of the picture tab's list (the collect tab that is not the video one). */
    private static View imageTab(UserCollectActivity collect) {
        for (Fragment tab : collect.getSupportFragmentManager().getFragments()) {
            if (tab instanceof UserCollectFragment && !tab.requireArguments().getBoolean("key_is_video_list")) {
                for (Fragment child : tab.getChildFragmentManager().getFragments()) {
                    if (child instanceof UserMediaFragment) {
                        return child.getView();
                    }
                }
            }
        }
        throw new AssertionError("no picture tab");
    }
}
