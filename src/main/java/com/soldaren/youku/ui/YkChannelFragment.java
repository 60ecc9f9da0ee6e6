/*
 * Fetches the channel list, builds one feed tab per channel in a ViewPager with a sliding tab
 * strip, and forwards tab re-clicks to the page on screen. onCreateView() binds the views and
 * calls loadChannels(), which shows the spinner and enqueues the request with a callback built
 * around this fragment. onChannelsResponse() parses the raw reply's JSON "result" array into
 * channels and calls showChannels() or showLoadError(). Tapping the error view runs the load
 * again. showChannels() returns early once rootView is cleared or the fragment is detached,
 * because a reply can arrive after onDestroyView().
 */
package com.soldaren.youku.ui;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.melnodex.componentbase.youkuvideo.config.IYoukuVideoTabClick;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.ui.adapter.TabAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.common.utils.JsonParserUtil;
import com.soldaren.youku.AppDepend;
import com.soldaren.youku.R;
import com.soldaren.youku.model.YoukuChannelData;
import com.soldaren.youku.utils.YoukuReportUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优酷频道页：加载频道列表，并为每个频道创建一个feed流tab
 */
public class YkChannelFragment extends BaseFragment implements IYoukuVideoTabClick {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    private View failedView;
    private ProgressBar loadingProgress;

    /**
     * Channels parsed from the last good reply. showChannels() reads its first entry for the visit
     * report, and onDestroyView() empties it.
     */
    List<YoukuChannelData> channels;
    /**
     * One entry per channel in pager order, so the pager's current index picks the page fragment
     * in onTabClick().
     */
    private List<TabFragmentData> tabData;

    private View rootView;

    /**
     * OnPageChangeListener 用于监听 viewPager 的页面切换
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ChannelPageChangeListener(this);

    /**
     * Shows the spinner, hides the error view and starts the async request. It is called from
     * onCreateView() and on each tap of the error view.
     */
    private void loadChannels() {
        loadingProgress.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.GONE);

        AppDepend.Ins.provideDataManager().getChannel().enqueue(new ChannelResponseCallback(this));
    }

    /**
     * 如果只有1个频道，则隐藏tabStrip。
     * 这个类的一个核心功能就是渲染各个Fragment的tab，并创建相应的fragment，并将fragment与tab关联
     */
    private void showChannels(List<YoukuChannelData> channels) {
        // 若fragment已经销毁，或还未显示，则停止
        if (rootView == null || !isAdded()) {
            return;
        }

        if (channels != null && channels.size() > 0) {
            loadingProgress.setVisibility(View.GONE);
            failedView.setVisibility(View.GONE);

            // One channel needs no tabs, so the strip is hidden while the pager still shows that
            // single page.
            if (channels.size() == 1) {
                tabStrip.setVisibility(View.GONE);
            } else {
                tabStrip.setVisibility(View.VISIBLE);
            }
            tabData = new ArrayList<>();
            TabFragmentData tabFragmentData;
            for (YoukuChannelData channel : channels) {
                // Each tab wraps a new feed fragment built from the channel key and name; the
                // first constructor argument is 0 for every tab.
                tabFragmentData = new TabFragmentData(0, channel.getChannel_name(), YkFeedFragment.newChannelInstance(channel.getChannel_key(),channel.getChannel_name()));
                tabData.add(tabFragmentData);
            }

            // The child fragment manager is used because the pages are nested inside this
            // fragment.
            viewPager.setAdapter(new TabAdapter(getChildFragmentManager(), tabData));
            viewPager.setCurrentItem(0);
            tabStrip.setIndicatorHeight(4);
            tabStrip.setIndicatorWidthPadding(120);
            tabStrip.setViewPager(viewPager);
            viewPager.addOnPageChangeListener(pageChangeListener);
            // The visit report covers page 0, the page shown first. It reads the field, which
            // onChannelsResponse() set to this same list just before the call.
            YoukuChannelData channel = this.channels.get(0);
            if (channel != null) {
                YoukuReportUtils.reportVisit(channel.getChannel_key(), channel.getTrack_info());
            }
        } else {
            showLoadError();
        }
    }

    /**
     * Expects a JSON object whose "result" array holds the channels, e.g. {"result":[{...},{...}]}
     * gives two tabs. A null response, null data, malformed JSON or a missing "result" key
     * (getJSONArray throws) all end in showLoadError(). An empty array reaches showChannels(),
     * which also shows the error.
     */
    final void onChannelsResponse(ApiResponse<String> response) {
        if (response != null && response.getData()!=null) {
            try {
                String htmlPath = response.getData();
                JSONObject object = new JSONObject(htmlPath);
                JSONArray jsonArray = object.getJSONArray("result");
                if (jsonArray != null) {
                    channels = JsonParserUtil.parseList(jsonArray.toString(), YoukuChannelData.class);
                    showChannels(channels);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        showLoadError();
    }

    /**
     * Shows the retry view in place of the spinner, and does nothing once the fragment is
     * detached.
     */
    final void showLoadError() {
        // 若fragment已经销毁，或还未显示，则停止
        if (!isAdded()){
            return;
        }
        failedView.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
    }


    /**
     * Public no-argument constructor lets the framework recreate the fragment; newInstance() is
     * the factory the host uses.
     */
    public YkChannelFragment() {
    }

    public static YkChannelFragment newInstance() {
        return new YkChannelFragment();
    }

    /**
     * 将tab点击转给当前页的fragment
     */
    @Override
    public void onTabClick() {
        if (viewPager != null && tabData != null) {
            int current = viewPager.getCurrentItem();
            if (current >= tabData.size()) {
                return;
            }
            TabFragmentData data = tabData.get(current);
            if (data != null && data.getInstance() != null){
                if (data.getInstance() instanceof IYoukuVideoTabClick) {
                    ((IYoukuVideoTabClick) data.getInstance()).onTabClick();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.youku_fragment_channel, container, false);

        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tab_view);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager_vp);
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.list_loading_pb);
        failedView = rootView.findViewById(R.id.list_failed_view);
        // Tapping the error view retries the whole channel load.
        failedView.setOnClickListener(v -> {loadChannels();});

        loadChannels();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null){
            rootView = null;
        }
        if (channels != null){
            channels.clear();
            channels = null;
        }
    }
}
