/*
 * Binds a ranked list of users by contribution and accepts either a contribution list or a circle
 * user list. Row position decides the look: the first three rows get a rank image and a colored
 * avatar border, later rows a plain number. Every row also shows name, popularity score, VIP and
 * level badges and a follow button. updateAttentionView triggers a payload refresh that rebinds
 * only the follow buttons.
 */
package com.soldaren.wallpaper.ui.community.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.utils.GlideRequestOptions;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.CirclesUserList;
import com.soldaren.wallpaper.list.UserContributionList;
import com.soldaren.wallpaper.listeners.CommonLevelClickListener;
import com.soldaren.wallpaper.listeners.CommonVipClickListener;
import com.soldaren.wallpaper.listeners.IVipClickListener;
import com.soldaren.wallpaper.model.UserContributionData;
import com.soldaren.wallpaper.model.level.LevelData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.view.FollowButton;

import java.util.List;

/**
 * 用户贡献排行列表
 */
public class UserContributionAdapter extends CommonAdapter<UserContributionData> {
    /**
     * Has the same string value as RecommendUserAdapter's private payload and is matched
     * case-insensitively against the first payload.
     */
    public static final String PAYLOADS_UPDATE_ATTENTION_VIEW = "PAYLOADS_UPDATE_ATTENTION_VIEW";

    private IVipClickListener vipClickListener = null;

    public UserContributionAdapter(Activity context, UserContributionList list) {
        super(context, list, R.layout.wallpaperdd_item_user_contribution);
        vipClickListener = new CommonVipClickListener();
    }

    /**
     * Uses the same layout and VIP handler as the other constructor; only the list type differs.
     */
    public UserContributionAdapter(Activity context, CirclesUserList list) {
        super(context, list, R.layout.wallpaperdd_item_user_contribution);
        vipClickListener = new CommonVipClickListener();
    }

    private void notifyVipClick(View view) {
        if (vipClickListener != null) {
            vipClickListener.onVipClick(mActivity);
        }
    }

    /**
     * 仅通知相应的UI控件更新，无数据刷新
     */
    public void updateAttentionView(){
        // Refreshes all rows with the payload so only follow state is re-read, without reloading
        // avatars or badges.
        notifyItemRangeChanged(0, getItemCount(), PAYLOADS_UPDATE_ATTENTION_VIEW);
    }

    @Override
    protected void convert(ViewHolder holder, UserContributionData data, int position, List<Object> payloads) {
        // Only the first payload is checked. Anything else falls through to a full bind by the
        // base class.
        if(payloads != null && payloads.size() > 0){
            if(payloads.get(0) != null && PAYLOADS_UPDATE_ATTENTION_VIEW.equalsIgnoreCase(payloads.get(0).toString())){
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
    protected void convert(ViewHolder holder, UserContributionData data, int position) {
        // Rank is the zero-based position plus one: position 0 sets the top-rank image level to 1,
        // and position 7 shows the text "8". Both views get their visibility set in each branch
        // because rows are recycled.
        if(position<3){
            holder.setVisible(R.id.top_rank_iv,true);
            holder.setVisible(R.id.rank_tv,false);
            holder.setLevel(R.id.top_rank_iv, position+1);
        }else{
            holder.setVisible(R.id.top_rank_iv,false);
            holder.setVisible(R.id.rank_tv,true);
            holder.setText(R.id.rank_tv, String.valueOf(position+1));
        }

        CustomAvatarView userIcon = holder.getView(R.id.user_head_iv);
        // The top three avatars get a 2dp border with a different color per rank. From position 3
        // on, the plain display is used.
        if(position < 3){
            if(position == 0){
                userIcon.displayWithBorder(mActivity,data.getPic(),data.getHeadPendant(), (int) DensityUtils.dp2px(2), Color.rgb(255, 189, 31));
            }else if(position == 1){
                userIcon.displayWithBorder(mActivity,data.getPic(),data.getHeadPendant(), (int) DensityUtils.dp2px(2), Color.rgb(172, 183, 190));
            }else if (position == 2){
                userIcon.displayWithBorder(mActivity,data.getPic(),data.getHeadPendant(), (int) DensityUtils.dp2px(2), Color.rgb(221, 128, 102));
            }
        }else{
            userIcon.display(mActivity,data.getPic(),data.getHeadPendant());
        }

        TextView userName = holder.getView(R.id.user_name_tv);
        CommonUtils.setUserName(userName,data);
        userName.requestLayout();

        // The score is formatted with %s, so whatever getScore returns is shown through its string
        // form.
        holder.setText(R.id.hot_num_tv, String.format("%1$s人气",data.getScore()));

        ImageView vipImageView = holder.getView(R.id.user_vip_iv);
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
        // Hidden unless level data exists and its icon URL is non-empty. A tap goes to
        // CommonLevelClickListener with this user's id.
        if (levelData != null && !StringUtils.isEmpty(levelData.getLvIcon())) {
            levelImageView.setVisibility(View.VISIBLE);
            GlideImageLoader.bindImage(mActivity, levelData.getLvIcon(), levelImageView, GlideRequestOptions.getTransparentOptions());
            levelImageView.setOnClickListener(new CommonLevelClickListener(mActivity, data.getSuid()));
        } else {
            levelImageView.setVisibility(View.GONE);
        }

        FollowButton followBtn = holder.getView(R.id.follow_btn);
        // Follow state is read from the user id, and a tap passes name and avatar URL to the
        // button's own action. Unlike RecommendUserAdapter, no event is logged here.
        followBtn.convert(data.getSuid());
        followBtn.setOnClickListener(view -> {
            followBtn.clickAction(data.getUname(),data.getPic());
        });
    }
}
