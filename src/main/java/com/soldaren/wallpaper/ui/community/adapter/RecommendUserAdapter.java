/*
 * Binds recommended-user cards in a RecyclerView. Each card shows name, id, avatar, VIP and level
 * badges, up to three worn medals, a strip of up to four media thumbnails and a follow button.
 * Taps on the user area or on the fourth thumbnail go to OnAttentionClickListener; other taps go
 * to shared VIP, level, medal and media handlers. updateAttentionView sends a payload that the
 * four-argument convert catches to rebind only the follow button, while any other bind falls
 * through to the base class. destroy drops the medal and attention listeners, and the medal
 * listener is rebuilt on the next bind that has medals.
 */
package com.soldaren.wallpaper.ui.community.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.utils.GlideRequestOptions;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.RecommendUserList;
import com.soldaren.wallpaper.listeners.CommonLevelClickListener;
import com.soldaren.wallpaper.listeners.CommonMedalClickListener;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.listeners.CommonVipClickListener;
import com.soldaren.wallpaper.listeners.IVipClickListener;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.model.level.LevelData;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.view.FollowButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecommendUserAdapter extends CommonAdapter<UserAttentionData> {
    /**
     * 媒体图片的左、右边距
     */
    public static final int IMAGE_SPACING_PADDING = CommonUtils.dip2px(12);
    /**
     * Gap between thumbnails. RecommendUserMediaAdapter subtracts three of these and two edge
     * paddings from the screen width to size four cells.
     */
    public static final int IMAGE_SPACING = CommonUtils.dip2px(6);

    /**
     * Compared case-insensitively with the first payload to recognise follow-state-only refreshes.
     */
    private static final String UPDATE_ATTENTION_PAYLOAD = "PAYLOADS_UPDATE_ATTENTION_VIEW";

    /**
     * Created in the constructor and not cleared by destroy.
     */
    private IVipClickListener vipClickListener = null;
    /**
     * Built lazily on the first bind that has medals, then shared by every medal view of every
     * row.
     */
    private CommonMedalClickListener medalClickListener;
    /**
     * Null before a setter call or after destroy; in that case author taps are ignored.
     */
    private OnAttentionClickListener attentionClickListener;

    public RecommendUserAdapter(Activity context, RecommendUserList list) {
        super(context, list, R.layout.wallpaperdd_item_recommend_user);
        vipClickListener = new CommonVipClickListener();
    }

    private void notifyAuthorHeadClick(int position, UserAttentionData userAuthor, View view) {
        if (attentionClickListener != null) {
            attentionClickListener.onAuthorHeadClick(position, userAuthor);
        }
    }

    /**
     * Ignores the tapped view and hands the host activity to the VIP handler.
     */
    private void notifyVipClick(View view) {
        if (vipClickListener != null) {
            vipClickListener.onVipClick(mActivity);
        }
    }

    /**
     * Later author taps do nothing until a listener is set again.
     */
    public void destroy(){
        medalClickListener = null;
        attentionClickListener = null;
    }

    @Override
    protected void setListener(ViewHolder holder) {
        super.setListener(holder);
    }

    public interface OnAttentionClickListener {
        void onAuthorHeadClick(int position, UserAttentionData userAuthor);
    }

    public void setOnAttentionClickListener(OnAttentionClickListener listener){
        attentionClickListener = listener;
    }

    /**
     * 仅通知相应的UI控件更新，无数据刷新
     */
    public void updateAttentionView(){
        // Rebinds every item with the payload, so rows refresh only the follow button and leave
        // their images alone.
        notifyItemRangeChanged(0, getItemCount(), UPDATE_ATTENTION_PAYLOAD);
    }

    @Override
    protected void convert(ViewHolder holder, UserAttentionData data, int position, List<Object> payloads) {
        // Only the first payload is inspected. Any other payload, or none, leads to a full bind by
        // the base class.
        if(!ListUtils.isEmpty(payloads)){
            if(payloads.get(0) != null && UPDATE_ATTENTION_PAYLOAD.equalsIgnoreCase(payloads.get(0).toString())){
                if(data != null){
                    FollowButton followBtn = holder.getView(R.id.follow_btn);
                    followBtn.convert(data.getSuid());
                }
                return;
            }
        }
        super.convert(holder, data, position, payloads);
    }

    @Override
    protected void convert(ViewHolder holder, UserAttentionData data, int position) {
        // A null item leaves the recycled row showing whatever it last bound.
        if (data == null) {
            return;
        }

        TextView authorNameTv = holder.getView(R.id.author_name_tv);
        CommonUtils.setUserName(authorNameTv, data);

        holder.setText(R.id.author_desc_tv, String.format(Locale.getDefault(), "多多号: %1$d", data.getSuid()));

        CustomAvatarView authorHead = holder.getView(R.id.author_iv);
        authorHead.display(mActivity, data.getPicurl(), data.getHeadPendant());

        // The position is captured at bind time, so the listener receives the index from the last
        // full bind.
        holder.setOnClickListener(R.id.user_info_rl,v-> notifyAuthorHeadClick(position, data, v));

        ImageView vipImageView = holder.getView(R.id.user_vip_iv);
        // Visibility is set in both branches because a recycled row may still show a previous
        // user's badge.
        if (data.isVip()) {
            vipImageView.setVisibility(View.VISIBLE);
            vipImageView.setOnClickListener(v -> {
                notifyVipClick(v);
            });
        } else {
            vipImageView.setVisibility(View.GONE);
        }

        // 用户等级
        LevelData levelData = data.getLevelData();
        ImageView levelImageView = holder.getView(R.id.user_level_iv);
        // The level badge needs both level data and a non-empty icon URL; otherwise it is hidden.
        if (levelData != null && !StringUtils.isEmpty(levelData.getLvIcon())) {
            levelImageView.setVisibility(View.VISIBLE);
            GlideImageLoader.bindImage(mActivity, levelData.getLvIcon(), levelImageView, GlideRequestOptions.getTransparentOptions());
            levelImageView.setOnClickListener(new CommonLevelClickListener(mActivity, data.getSuid()));
        } else {
            levelImageView.setVisibility(View.GONE);
        }

        // 用户勋章列表
        if (data.getWearMedalList() != null && data.getWearMedalList().size() > 0) {
            List<MedalData> wearMedalList = data.getWearMedalList();
            holder.setVisible(R.id.medal1_iv, true);

            GlideImageLoader.bindImage(mActivity, MedalData.getMedalUrl(wearMedalList.get(0)), (ImageView) holder.getView(R.id.medal1_iv),
                    GlideRequestOptions.getTransparentOptions());

            if (wearMedalList.size() == 1) {
                holder.setVisible(R.id.medal2_iv, false);
                holder.setVisible(R.id.medal3_iv, false);
            } else if (wearMedalList.size() == 2) {
                holder.setVisible(R.id.medal2_iv, true);
                holder.setVisible(R.id.medal3_iv, false);

                GlideImageLoader.bindImage(mActivity, MedalData.getMedalUrl(wearMedalList.get(1)), (ImageView) holder.getView(R.id.medal2_iv), GlideRequestOptions.getTransparentOptions());
            } else {
                holder.setVisible(R.id.medal2_iv, true);
                holder.setVisible(R.id.medal3_iv, true);

                GlideImageLoader.bindImage(mActivity, MedalData.getMedalUrl(wearMedalList.get(1)), (ImageView) holder.getView(R.id.medal2_iv), GlideRequestOptions.getTransparentOptions());
                GlideImageLoader.bindImage(mActivity, MedalData.getMedalUrl(wearMedalList.get(2)), (ImageView) holder.getView(R.id.medal3_iv), GlideRequestOptions.getTransparentOptions());
            }

            // Lazy creation means a single listener instance serves all rows until destroy resets
            // it.
            if (medalClickListener == null) {
                medalClickListener = new CommonMedalClickListener(mActivity);
            }
            holder.setOnClickListener(R.id.medal1_iv, medalClickListener);
            holder.setOnClickListener(R.id.medal2_iv, medalClickListener);
            holder.setOnClickListener(R.id.medal3_iv, medalClickListener);

        } else {
            holder.setVisible(R.id.medal1_iv, false);
            holder.setVisible(R.id.medal2_iv, false);
            holder.setVisible(R.id.medal3_iv, false);
        }
        authorNameTv.requestLayout();

        // 处理媒体列表数据
        RecyclerView mediaRv = holder.getView(R.id.media_rv);
        final ArrayList<MediaData> mediaList = data.getMedia();
        if (mediaList != null && mediaList.size() > 0) {
            mediaRv.setVisibility(View.VISIBLE);
            // 媒体列表布局处理
            RecommendUserMediaAdapter mediaListAdapter;
            // The layout manager, decoration and adapter are set up only the first time this
            // RecyclerView is bound. Recycled rows reuse the existing adapter, so the spacing
            // decoration is not added twice.
            if (!(mediaRv.getAdapter() instanceof RecommendUserMediaAdapter)) {
                mediaListAdapter = new RecommendUserMediaAdapter(mActivity, data.getMedia());
                mediaRv.setLayoutManager(new FixLinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
                mediaRv.addItemDecoration(new LinearItemDecoration(IMAGE_SPACING, IMAGE_SPACING_PADDING, IMAGE_SPACING_PADDING));
                mediaRv.setHasFixedSize(true);
                mediaRv.setNestedScrollingEnabled(false);
                mediaRv.setAdapter(mediaListAdapter);
            } else {
                mediaListAdapter = (RecommendUserMediaAdapter) mediaRv.getAdapter();
            }
            // Caps the strip at four: a list of six shows items 0 to 3 through a subList view of
            // the original list.
            if (mediaList.size() > 4) {
                mediaListAdapter.setNewData(mediaList.subList(0, 4));
            } else {
                mediaListAdapter.setNewData(mediaList);
            }
            // A new listener is installed on every bind so that it captures this row's data,
            // position and full media list.
            mediaListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int pos) {
                    // Repeated rapid taps are dropped.
                    if(CommonUtils.isFastClick()){
                        return;
                    }
                    // 点击第四项（更多），按点击作者头像处理
                    if(pos == 3){
                        // Position 3 exists only with four or more media. It is always routed to
                        // the author callback and never reaches the media viewer, even though it
                        // holds a real media entry.
                        if (attentionClickListener != null) {
                            attentionClickListener.onAuthorHeadClick(position, data);
                        }
                        return;
                    }
                    // 点击media项
                    if (mediaList != null && pos < mediaList.size() && mediaList.get(pos) != null) {
                        if(CommonUtils.isDestroy(mActivity)){
                            return;
                        }
                        //友盟统计
                        UmengEvent.logRecommendAuthorListClick("media_list",data.getSuid());
                        // The viewer receives the full, uncapped list, so pos indexes the same
                        // item as the tapped thumbnail.
                        CommonMediaClickListener listener = new CommonMediaClickListener();
                        listener.onMediaClick(mActivity, pos, mediaList);
                    }
                }
            });
        } else {
            mediaRv.setVisibility(View.GONE);
        }

        FollowButton followBtn = holder.getView(R.id.follow_btn);
        // Follow state is re-read from the user id on every full bind, in the same way as the
        // payload path.
        followBtn.convert(data.getSuid());
        // Logs the tap, then lets the button act on this user's name and avatar URL.
        followBtn.setOnClickListener(view -> {
            //友盟统计
            UmengEvent.logRecommendAuthorListClick("attention",data.getSuid());
            followBtn.clickAction(data.getUname(),data.getPicurl());
        });
    }
}
