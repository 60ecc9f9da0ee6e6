package com.soldaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IPlayStatusObserver;
import com.soldaren.core.ringtone.Callback;
import com.soldaren.core.ringtone.RingtoneClient;
import com.soldaren.core.ringtone.RingtoneHelper;
import com.soldaren.mod.list.CollectList;
import com.soldaren.mod.list.RingList;
import com.soldaren.mod.userlist.IUserListMgr;
import com.soldaren.mod.userlist.UserRingListMgrImpl;
import com.soldaren.player.PlayerService;
import com.soldaren.stubserver.RingServer;
import com.soldaren.ui.mine.FavoriteRingFragment;
import com.soldaren.ui.mine.UserCollectFragment;
import com.soldaren.ui.utils.DDListRvFragment;
import com.soldaren.ui.utils.OnDDListItemClickListener;
import com.soldaren.util.SetRingTone;
import com.soldaren.util.SharedPref;
import com.soldaren.util.cailing.CheckCailingStatusHelper;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.cmcc.CailingIDManager;
import com.soldaren.util.cmcc.ChinaMobileWebUtils;
import com.soldaren.util.ctcc.ChinaTelecomUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The ringtone jobs through the module's own classes, against the ringtone servers' stand-in:
 * a ring list page, playing a ring, setting it as the phone ringtone, searching rings, and a
 * number's ring-back tones (with a number the code refuses).
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneJobsTest {
    private RingServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = RingTestEnv.install();
        app = RuntimeEnvironment.getApplication();
    }

    /** Collects the server's first 精选集; returns how many the user's 精选集 list then holds. */
    private int collectFirstCollection(IUserListMgr mine) throws InterruptedException {
        CollectList collects = new CollectList("collect");
        collects.retrieveData();
        assertTrue(RingTestEnv.waitFor(() -> collects.size() > 0));
        mine.addCollect(collects.get(0));
        return mine.getRingList("collect_ring_list").size();
    }

    private FragmentActivity openMyRingtone() {
        FragmentActivity activity = Robolectric.buildActivity(com.soldaren.ringtone.activity.RingToneMelnodexActivity.class).setup().get();
        activity.findViewById(com.soldaren.ringtone.R.id.buttonMyRingtone).performClick();
        return activity;
    }

    private RingList loaded(RingList list) throws InterruptedException {
        list.retrieveData();
        assertTrue("list loaded", RingTestEnv.waitFor(() -> !list.isRetrieving() && list.size() > 0));
        return list;
    }

    @Test
    public void myRingtoneShowsTheUsersRingListsAndDeleteRemovesATappedEntry() throws Exception {
        RingTestEnv.hostPlayerService();
        IUserListMgr mine = ModMgr.getUserListMgr();
        RingList rings = loaded(new RingList(ListType.LIST_TYPE.list_ring_recommon, "1", false, ""));
        RingData kept = rings.get(1);
        RingData gone = rings.get(0);
        mine.addRing(kept, "favorite_ring_list");
        mine.addRing(gone, "favorite_ring_list"); // liked last: the top row
        int collected = collectFirstCollection(mine);
        FragmentActivity activity = openMyRingtone();
        // the user's lists (收藏, 精选集) bind to the ring list adapter as the page settles
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        ViewPager pager = activity.findViewById(com.soldaren.ringtone.R.id.vp_myring_pager);
        assertTrue(pager.isShown());

        // 删除, then a tap on a row removes it from the page and the saved list; the other ring stays
        View delete = activity.findViewById(com.soldaren.ringtone.R.id.deleteButton);
        delete.performClick();
        ListView favourites = tapTopRow(activity, FavoriteRingFragment.class);
        assertTrue(((TextView) favourites.getChildAt(0).findViewById(com.soldaren.ringtone.R.id.item_song_name)).getText().toString().startsWith(kept.name));
        assertFalse(mine.containRing(gone.rid, "favorite_ring_list"));
        assertTrue(RingTestEnv.waitFor(() -> {
            UserRingListMgrImpl restarted = new UserRingListMgrImpl(); // as the next start reads it
            restarted.init();
            restarted.release();
            return restarted.containRing(kept.rid, "favorite_ring_list") && !restarted.containRing(gone.rid, "favorite_ring_list");
        }));
        // 精选集 keeps its own list
        pager.setCurrentItem(1);
        delete.performClick();
        tapTopRow(activity, UserCollectFragment.class);
        assertEquals(collected - 1, mine.getRingList("collect_ring_list").size());
    }

    private static ListView tapTopRow(FragmentActivity activity, Class<? extends Fragment> page) {
        ListView rows = activity.getSupportFragmentManager().getFragments().stream().filter(page::isInstance)
                .findFirst().get().getView().findViewById(com.soldaren.ringtone.R.id.list_view);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
        rows.layout(0, 0, 720, 1280);
        return rows;
    }

    @Test
    public void colorRingMemberGetsTheColorRingTabAndDeletesFromCollections() throws Exception {
        RingTestEnv.hostPlayerService();
        IUserListMgr mine = ModMgr.getUserListMgr();
        int collected = collectFirstCollection(mine);
        FragmentActivity activity = openMyRingtone();
        ViewPager pager = activity.findViewById(com.soldaren.ringtone.R.id.vp_myring_pager);

        // a logged-in number with the monthly ring-back tone plan: the status check (on a server of
        // this test's own, so the other tests' request log stays theirs) finds the plan
        RingServer own = RingServer.start(0).applyToApp();
        UserInfo user = new UserInfo();
        user.setPhoneNum("18912345678");
        user.setLoginStatus(UserInfo.LOGIN_STATUS_LOGIN);
        ModMgr.getUserInfoMgr().updateUserInfo(user);
        new CheckCailingStatusHelper(activity).updateUserStatus(null);
        assertTrue("彩铃 tab added", RingTestEnv.waitFor(() -> pager.getAdapter().getCount() == 3));
        own.stop();

        // 精选集 is now the third page: 删除, then a tap removes its top row
        pager.setCurrentItem(2);
        activity.findViewById(com.soldaren.ringtone.R.id.deleteButton).performClick();
        tapTopRow(activity, UserCollectFragment.class);
        assertEquals(collected - 1, mine.getRingList("collect_ring_list").size());
    }

    @Test
    public void wallpaperButtonOpensTheWallpaperApp() throws Exception {
        RingTestEnv.hostPlayerService();
        // started from its own launcher entry (the welcome screen finishes): 壁纸 opens the wallpaper app
        Activity ring = Robolectric.buildActivity(com.soldaren.ringtone.activity.RingToneMelnodexActivity.class).setup().get();
        ring.findViewById(com.soldaren.ringtone.R.id.wallpaperButton).performClick();
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(ring).getNextStartedActivity();
        assertNotNull("wallpapers opened", opened);
        assertEquals(com.soldaren.wallpaper.ui.SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(ring.isFinishing());
        // opened over the wallpaper app: 壁纸 goes back to it
        Activity over = Robolectric.buildActivity(com.soldaren.ringtone.activity.RingToneMelnodexActivity.class).setup().get();
        org.robolectric.Shadows.shadowOf(over).setIsTaskRoot(false);
        over.findViewById(com.soldaren.ringtone.R.id.wallpaperButton).performClick();
        assertTrue(over.isFinishing());
        assertNull(org.robolectric.Shadows.shadowOf(over).getNextStartedActivity());
    }

    @Test
    public void ringtoneTabListPageShowsTheServersRingsMostPlayedFirst() throws Exception {
        // what the Ringtone tab (RingtoneHomeFragment) asks the ringtone service for its "最热" tab
        Fragment page = RingtoneComponent.Ins.service().newDDRvListFragment(app, new DDListFragmentConfig.Builder()
                .setFrom("wallpaper").setKeyword("1").setListType("list").build());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView rows = page.getView().findViewById(com.soldaren.ringtone.R.id.list_view);
        // three rings plus the load-more footer
        assertTrue(RingTestEnv.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4));
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        TextView first = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(com.soldaren.ringtone.R.id.item_song_name);
        assertEquals("海浪声", first.getText().toString());
        assertTrue(server.requests().contains("getlist"));

        // a caller's own click listener gets the tapped row
        List<Integer> tapped = new ArrayList<>();
        ((DDListRvFragment) page).setOnItemClickListener(new OnDDListItemClickListener() {
            @Override
            public void setList(DDList list) {
            }

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                tapped.add(position);
            }
        });
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(List.of(1), tapped);
    }

    @Test
    public void ringtoneTabColorRingPageShowsTheServersChinaMobileRings() throws Exception {
        // the Ringtone tab's first tab, "彩铃": list 20 on a phone of no other carrier
        Fragment page = RingtoneComponent.Ins.service().newDDRvListFragment(app, new DDListFragmentConfig.Builder()
                .setFrom("wallpaper").setKeyword("20").setListType("list").build());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView rows = page.getView().findViewById(com.soldaren.ringtone.R.id.list_view);
        assertTrue(RingTestEnv.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 1));
    }

    @Test
    public void searchFindsRingsByNameOrSinger() throws Exception {
        RingList byName = loaded(new RingList(ListType.LIST_TYPE.list_ring_search, "钢琴", "wallpaper", RingList.SearchType.ring));
        assertEquals(1, byName.size());
        assertEquals("清晨钢琴", byName.get(0).name);
        RingList bySinger = loaded(new RingList(ListType.LIST_TYPE.list_ring_search, "周远", "wallpaper", RingList.SearchType.ring));
        assertEquals(2, bySinger.size());
    }

    @Test
    public void tappedHotWordIsTheOneSearched() throws Exception {
        assertTrue(RingTestEnv.waitFor(() -> ModMgr.getSearchMgr().isHotWordsReady()));
        FragmentActivity activity = Robolectric.buildActivity(com.soldaren.ui.search.SearchActivity.class).setup().get();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView hot = (TextView) com.soldaren.wallpaper.user.AccountTestEnv.findText(activity.getWindow().getDecorView(), "热门搜索：海浪  钢琴  闹钟");
        // a tap on the second word, 钢琴
        android.text.Spanned words = (android.text.Spanned) hot.getText();
        int at = words.toString().indexOf("钢琴");
        words.getSpans(at, at + 1, android.text.style.ClickableSpan.class)[0].onClick(hot);
        assertTrue("清晨钢琴 found", RingTestEnv.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .map(f -> (ListView) f.getView().findViewById(com.soldaren.ringtone.R.id.list_view))
                .anyMatch(rows -> rows.getCount() > 1 && "清晨钢琴".equals(((RingData) rows.getItemAtPosition(0)).name))));
    }

    private PlayerService playFirstRing(RingList list) throws InterruptedException {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        service.setSong(list, 0);
        assertTrue("playing", RingTestEnv.waitFor(() -> service.getStatus() == PlayerService.STATUS_PLAY));
        return service;
    }

    @Test
    public void ringIsDownloadedAndPlayedByThePlayerService() throws Exception {
        RingList list = loaded(new RingList(ListType.LIST_TYPE.list_ring_recommon, "5", false, ""));
        PlayerService service = playFirstRing(list);
        assertTrue(service.isPlaying());
        assertEquals(list.get(0).getRid(), service.getCurrentSong());
        // Another ring, played before, fails its download late: the ring now playing stays playing.
        service.onDownloadFailed(new RingCacheData("", "", list.get(0).getRid() + 1, 0, -1, 0, "mp3", ""), 0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(PlayerService.STATUS_PLAY, service.getStatus());
        service.stop();
        assertFalse(service.isPlaying());
    }

    @Test
    public void switchingToAnotherListStopsAndCancelsTheOldOne() throws Exception {
        RingList first = loaded(new RingList(ListType.LIST_TYPE.list_ring_recommon, "5", false, ""));
        RingList second = loaded(new RingList(ListType.LIST_TYPE.list_ring_recommon, "1", false, ""));
        PlayerService service = playFirstRing(first);
        List<String> seen = new ArrayList<>();
        IPlayStatusObserver observer = new IPlayStatusObserver() {
            @Override
            public void onSetPlay(String listId, int position) {
            }

            @Override
            public void onCancelPlay(String listId, int position) {
                seen.add("cancel " + listId + " " + position);
            }

            @Override
            public void onStatusChange(String listId, int position, int status) {
                if (status == PlayerService.STATUS_STOPED) {
                    seen.add("stop " + listId + " " + position);
                }
            }
        };
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAY_STATUS, observer);
        service.setSong(second, 1);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAY_STATUS, observer);
        assertTrue(seen.toString(), seen.contains("stop 5 0"));
        assertTrue(seen.toString(), seen.contains("cancel 5 0"));
        service.stop();
    }

    @Test
    public void playedRingBecomesThePhoneRingtone() throws Exception {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Application.APP_OPS_SERVICE);
        org.robolectric.Shadows.shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        LegacyMediaProvider media = Robolectric.setupContentProvider(LegacyMediaProvider.class, "media");
        RingList list = loaded(new RingList(ListType.LIST_TYPE.list_ring_recommon, "110", false, ""));
        playFirstRing(list).stop();
        RingData ring = list.get(0);

        SetRingTone.getInstance(app).setDefaultRingTone(SetRingTone.SET_TYPE_RINGTONE, ring, "list", "110");
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(uri);
        assertEquals(1, media.rows.size());
        assertEquals(uri.getLastPathSegment(), media.rows.get(0).getAsString("_id"));
        assertTrue(media.rows.get(0).getAsString("_data").endsWith("_" + ring.name + "_" + ring.artist + ".mp3"));
    }

    @Test
    public void ringtoneSetForTheSecondSimReportsThatSim() throws Exception {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Application.APP_OPS_SERVICE);
        org.robolectric.Shadows.shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        AtomicReference<Integer> sim = new AtomicReference<>();
        RingtoneHelper.withRingtone(app).uri(Uri.parse("content://media/external/audio/media/7"))
                .whichSim(RingtoneClient.SIM_2).callback(new Callback() {
                    @Override
                    public void onComplete(int simId, int ringType) {
                        sim.set(simId);
                    }

                    @Override
                    public void onError() {
                        sim.set(-1);
                    }
                }).start();
        assertTrue(RingTestEnv.waitFor(() -> sim.get() != null));
        assertEquals(RingtoneClient.SIM_2, (int) sim.get());
    }

    @Test
    public void ringBackTonesOfANumberAndARefusedNumber() throws Exception {
        CailingIDManager.getInstance(app);
        SharedPref.savePrefString(app, "pref_phone_num", "18912345678");
        RingList box = loaded(new RingList(ListType.LIST_TYPE.list_ring_ctcc, "", false, ""));
        assertEquals(2, box.size());
        assertEquals("海浪声", box.get(0).name);
        assertEquals("810099000001", box.get(0).ctcid);

        // a logged-in user whose number belongs to no carrier: the status check refuses at once
        UserInfo user = new UserInfo();
        user.setPhoneNum("12312345678");
        user.setLoginStatus(UserInfo.LOGIN_STATUS_LOGIN);
        ModMgr.getUserInfoMgr().updateUserInfo(user);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> outcome = new AtomicReference<>();
        new CheckCailingStatusHelper(activity).updateUserStatus(new CheckCailingStatusHelper.OnCheckUserStatusListener() {
            @Override
            public void onSuccess() {
                outcome.set("success");
            }

            @Override
            public void onFailed() {
                outcome.set("failed");
            }
        });
        assertEquals("failed", outcome.get());
        assertFalse(server.requests().contains("ct:/openapi/services/v2/music/crbtservice/iscrbtuser"));
    }

    @Test
    public void settingAPlayModeAsksTheSetPath() throws Exception {
        ChinaTelecomUtils.getInstance().setPlayMode("18912345678", "1", new RequestHandler());
        assertTrue(RingTestEnv.waitFor(() -> server.requests().contains("ct:/openapi/services/v2/music/crbtservice/setplaymode")));
    }

    @Test
    public void chinaMobilePageReportingAnActiveRingServiceGivesTheActiveCode() throws Exception {
        AtomicReference<String> code = new AtomicReference<>();
        ChinaMobileWebUtils cm = ChinaMobileWebUtils.getInstance();
        cm.queryOpenRing(new RequestHandler() {
            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                code.set(result.getResCode());
            }
        });
        WebView web = cm.getWebView(null);
        org.robolectric.Shadows.shadowOf(web).getWebViewClient()
                .shouldOverrideUrlLoading(web, "ddip://ddbb/w2c_cailing_status?param=%7B%22status%22%3A1%7D");
        // "0" means active, as for the same field from the page's user status
        assertEquals("0", code.get());
    }
}
