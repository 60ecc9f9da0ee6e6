/*
 * A list fragment with two modes chosen by its arguments. One is a channel feed with pull to
 * refresh. The other is a detail list whose header shows the current video's title and artist.
 * listType, channelKey, channelName and mData are set only in getList(); until then listType is 0,
 * which matches neither mode. Item taps open the player screen or the ad page and send click
 * reports. In detail mode, a video tap instead swaps the header to that video, points the list at
 * its vid, notifies playCallBack and refreshes.
 */
package com.soldaren.youku.ui;

import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.componentbase.youkuvideo.config.IYoukuVideoTabClick;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.imageloader.ImageLoader;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.youku.R;
import com.soldaren.youku.model.YoukuData;
import com.soldaren.youku.utils.YoukuReportUtils;

import java.util.HashMap;

public class YkFeedFragment extends BaseListFragment<YkShortList, YkShortAdapter>
        implements IYoukuVideoTabClick {
    private static final String KEY_LIST_TYPE = "key_list_type";
    /**
     * Mode values stored under KEY_LIST_TYPE; 0, the getInt fallback, is neither mode.
     */
    public static final int LIST_TYPE_CHANNEL = 1;
    public static final int LIST_TYPE_DETAIL = 2;
    private int listType;

    private static final String KEY_YOUKU_DATA = "key_youku_data";
    private static final String KEY_CHANNEL_KEY = "key_youku_channel_key";
    private static final String KEY_CHANNEL_NAME = "key_youku_channel_name";

    private int channelKey;
    private String channelName;
    /**
     * Video shown in the detail header. Only the detail factory supplies it, and each video tap in
     * detail mode replaces it.
     */
    private YoukuData mData;

    private TextView titleView;
    private ImageView artistImage;
    private TextView artistName;

    /**
     * Optional listener told the vid of each video picked in detail mode; when null, nobody is
     * told.
     */
    PlayCallBack playCallBack = null;

    public interface PlayCallBack{
        void onPlayVideo(String VID);
    }

    /**
     * Inflates the header, fills it from mData and adds it to the adapter. Only detail mode calls
     * it, from initViews().
     */
    private void initHeadView() {
        View headView = View.inflate(mActivity, R.layout.youku_view_play_detail_head, null);
        titleView = (TextView) headView.findViewById(R.id.title_tv);
        artistImage = (ImageView) headView.findViewById(R.id.artist_iv);
        artistName = (TextView) headView.findViewById(R.id.artist_tv);
        bindHeadData();
        mAdapter.addHeaderView(headView);
    }

    /**
     * Does nothing unless mData and all three header views exist, so channel mode, which builds no
     * header, is skipped.
     */
    private void bindHeadData() {
        if (mData != null
                && artistImage != null
                && artistName != null
                && titleView != null) {
            ImageLoader.displayImage(this, mData.getArtistUrl(), artistImage);
            artistName.setText(mData.getArtist());
            titleView.setText(mData.getTitle());
        }
    }

    /**
     * 创建详情fragment的实例
     */
    public static YkFeedFragment newDetailInstance(YoukuData data) {
        YkFeedFragment fragment = new YkFeedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LIST_TYPE, LIST_TYPE_DETAIL);
        bundle.putParcelable(KEY_YOUKU_DATA, data);
        bundle.putInt(KEY_CHANNEL_KEY, data.getChannelKey());
        bundle.putString(KEY_CHANNEL_NAME, data.getChannelName());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 创建feed流的实例
     */
    public static YkFeedFragment newChannelInstance(int channelKey, String channelName) {
        // No video parcel is stored, so getList() sees mData as null and uses an empty search key.
        YkFeedFragment fragment = new YkFeedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LIST_TYPE, LIST_TYPE_CHANNEL);
        bundle.putInt(KEY_CHANNEL_KEY, channelKey);
        bundle.putString(KEY_CHANNEL_NAME, channelName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onTabClick() {
        if (mListRv != null) {
            mListRv.scrollToPosition(0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.youku_fragment_feed;
    }

    @Override
    protected boolean isCanRefresh() {
        return listType == LIST_TYPE_CHANNEL;
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (listType == LIST_TYPE_DETAIL) {
            initHeadView();
        }
    }

    @Override
    protected YkShortAdapter getAdapter() {
        return new YkShortAdapter(mActivity, mList);
    }

    @Override
    protected YkShortList getList() {
        if (getArguments() == null) {
            return null;
        }
        listType = getArguments().getInt(KEY_LIST_TYPE, 0);
        channelKey = getArguments().getInt(KEY_CHANNEL_KEY, 0);
        channelName = getArguments().getString(KEY_CHANNEL_NAME, "");
        mData = getArguments().getParcelable(KEY_YOUKU_DATA);
        return new YkShortList(listType, channelKey, channelName, mData != null ? mData.getVid() : "");
    }

    // 由于继承了baselistfragment，这里配置了recyclerview，于是每个item有个监听器，这里附加的操作
    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder holder, int pos) {
        super.onItemClick(view, holder, pos);
        // A pos equal to or beyond the list size is ignored.
        if (mList == null || mList.getListSize() <= pos) {
            return;
        }
        YoukuData data = mList.getItem(pos);
        if (data == null) {
            return;
        }
        // resType 1 is treated as a video and 2 as an ad; any other value gets only the base click
        // handling.
        switch (listType) {
            case LIST_TYPE_CHANNEL:
                if (data.getResType() == 1) {
                    // 点击视频
                    YkPlayDetailActivity.launch(mActivity, data);
                    YoukuReportUtils.reportClick(data.getChannelKey(), data.getTrackInfo());
                    HashMap<String, String> map = new HashMap<>();
                    map.put("video", "优酷feed流");
                    map.put("category", data.getChannelName());
                    map.put("name", data.getTitle());
                    StatisticsHelper.onEvent(BaseApplicatoin.getContext(),
                            "event_youku_short_video", map);
                } else if (data.getResType() == 2) {
                    // 点击广告
                    YkAdH5Activity.start(mActivity, data);
                    YoukuReportUtils.reportAdClick(data.getChannelKey(), data.getTrackInfo());
                    YoukuReportUtils.reportUrls(data.getAdCUrlList());
                }
                break;
            case LIST_TYPE_DETAIL:
                if (data.getResType() == 1) {
                    // Order matters here: mData and the header change first, then the list's
                    // search key moves to the new vid before onRefresh(). That way the reloaded
                    // list is built for the picked video.
                    mData = data;
                    bindHeadData();
                    mList.setSearchKey(mData.getVid());
                    if (playCallBack != null){
                        playCallBack.onPlayVideo(mData.getVid());
                    }
                    onRefresh();
                    YoukuReportUtils.reportClick(data.getChannelKey(), data.getTrackInfo());
                    HashMap<String, String> map = new HashMap<>();
                    map.put("video", "优酷推荐列表");
                    map.put("category", data.getChannelName());
                    map.put("name", data.getTitle());
                    StatisticsHelper.onEvent(BaseApplicatoin.getContext(),
                            "event_youku_short_video", map);
                } else if (data.getResType() == 2) {
                    // 点击广告
                    YkAdH5Activity.start(mActivity, data);
                    YoukuReportUtils.reportAdClick(data.getChannelKey(), data.getTrackInfo());
                    YoukuReportUtils.reportUrls(data.getAdCUrlList());
                }
                break;
        }
    }

    public void setPlayCallBack(PlayCallBack playCallBack) {
        this.playCallBack = playCallBack;
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        return null;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

}
