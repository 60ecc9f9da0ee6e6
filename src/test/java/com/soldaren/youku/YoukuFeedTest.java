package com.soldaren.youku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.componentbase.youkuvideo.YoukuVideoComponent;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.stubserver.YoukuServer;
import com.soldaren.youku.model.YoukuData;
import com.soldaren.youku.ui.YkFeedFragment;
import com.soldaren.youku.ui.YkPlayDetailActivity;
import com.soldaren.youku.video.SimpleYoukuPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The Youku page as the wallpaper app gets it from YoukuVideoComponent: the channels come from the
 * feed server's stand-in, each channel is a tab, and the first channel's feed lists its videos.
 */
@RunWith(RobolectricTestRunner.class)
public class YoukuFeedTest {
    private YoukuServer server;

    @Before
    public void setUp() throws Exception {
        // the module is started by the wallpaper Application with its YoukuVideoConfig
        server = YoukuServer.start(0).applyToApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void feedPageShowsChannelsAndTheFirstChannelsVideos() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment page = YoukuVideoComponent.Ins.service().newYoukuVideoFragment();
        assertNotNull(page);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page).commitNow();

        ViewPager pager = page.getView().findViewById(R.id.pager_vp);
        assertTrue("channels", waitFor(() -> pager.getAdapter() != null));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("搞笑", pager.getAdapter().getPageTitle(0));

        YkFeedFragment feed = (YkFeedFragment) activity.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().get(0);
        RecyclerView list = feed.getView().findViewById(R.id.list_rv);
        // a page of 10 videos; the channel's ad is left out while the host shows no ads
        assertTrue("feed", waitFor(() -> list.getAdapter() instanceof CommonAdapter
                && ((CommonAdapter<?>) list.getAdapter()).getListSize() > 0));
        CommonAdapter<?> adapter = (CommonAdapter<?>) list.getAdapter();
        assertEquals(10, adapter.getListSize());
        YoukuData first = (YoukuData) adapter.getListData(0);
        // newest first; the server's duration in seconds is kept in ms
        assertEquals("老师的回答太绝", first.getTitle());
        assertEquals(1, first.getResType());
        assertEquals(93000L, first.getDuration());

        // a tap on the first video opens its play page, which lists the channel's other videos
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(YkPlayDetailActivity.class.getName(), play.getComponent().getClassName());
        YkPlayDetailActivity detail = Robolectric.buildActivity(YkPlayDetailActivity.class, play).setup().get();
        YkFeedFragment related = (YkFeedFragment) detail.getSupportFragmentManager().findFragmentById(R.id.bottom_container);
        RecyclerView relatedList = related.getView().findViewById(R.id.list_rv);
        assertTrue("related", waitFor(() -> relatedList.getAdapter() instanceof CommonAdapter
                && ((CommonAdapter<?>) relatedList.getAdapter()).getListSize() > 0));
        YoukuData other = (YoukuData) ((CommonAdapter<?>) relatedList.getAdapter()).getListData(0);
        assertNotEquals(first.getVid(), other.getVid());

        // the visit of the first channel reached the server
        assertTrue("visit", waitFor(() -> {
            for (Map<String, String> r : server.reports()) {
                if ("visit".equals(r.get("event_id")) && "101".equals(r.get("channel_key"))) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void aPlayedVideoIsReportedWithItsData() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        YoukuData video = new YoukuData();
        video.setVid("XMz00001");
        video.setChannelKey(101);
        YkPlayDetailActivity.launch(host, video);
        Robolectric.buildActivity(YkPlayDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup();

        // the play ("vv") report carries the video's data as "extra"
        assertTrue("vv", waitFor(() -> {
            for (Map<String, String> r : server.reports()) {
                if ("vv".equals(r.get("event_id")) && r.get("extra") != null
                        && r.get("extra").contains("\"vid\":\"XMz00001\"")) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void pausedVideoPlaysAgainOnTheSecondTap() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        YoukuData video = new YoukuData();
        video.setVid("XMz00001");
        video.setChannelKey(101);
        YkPlayDetailActivity.launch(host, video);
        YkPlayDetailActivity detail = Robolectric.buildActivity(YkPlayDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        View button = detail.findViewById(R.id.play_pause_button);
        View parent = button;
        while (!(parent instanceof SimpleYoukuPlayer)) {
            parent = (View) parent.getParent();
        }
        SimpleYoukuPlayer player = (SimpleYoukuPlayer) parent;
        assertTrue("playing", waitFor(player::isPlaying));

        button.performClick(); // pause
        assertFalse(player.isPlaying());
        button.performClick(); // play
        assertTrue(player.isPlaying());
    }
}
