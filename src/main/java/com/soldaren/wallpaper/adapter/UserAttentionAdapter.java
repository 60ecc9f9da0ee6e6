package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.manager.FollowManager;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.FollowButton;

import java.util.List;
import java.util.Locale;

/**
 * 关注列表、粉丝列表的适配器。
 * 设置了 OnAttentionClickListener 时，关注按钮的状态取自条目数据，点击交给监听者处理；
 * 否则取自 FollowManager，点击直接关注或取消关注。
 */
public class UserAttentionAdapter extends CommonAdapter<UserAttentionData> {
    private static final String PAYLOAD_NOTIFY_ATTENTION_VIEW = "payloads_notify_attention_view";

    private OnAttentionClickListener attentionClickListener;

    public UserAttentionAdapter(Activity activity, AdapterData<UserAttentionData> listData) {
        super(activity, listData, R.layout.wallpaperdd_item_user_attention);
    }

    public void setOnAttentionClickListener(OnAttentionClickListener listener) {
        this.attentionClickListener = listener;
    }

    /**
     * 只刷新每一行的关注按钮
     */
    public void updateAttentionView() {
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_NOTIFY_ATTENTION_VIEW);
    }

    @Override
    protected void convert(ViewHolder holder, UserAttentionData item, int position, List<Object> payloads) {
        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null
                && PAYLOAD_NOTIFY_ATTENTION_VIEW.equalsIgnoreCase(payloads.get(0).toString())) {
            if (item != null) {
                bindAttentionView(holder, item, position);
            }
        } else {
            super.convert(holder, item, position, payloads);
        }
    }

    @Override
    protected void convert(ViewHolder holder, UserAttentionData item, int position) {
        if (item == null) {
            return;
        }
        CustomAvatarView avatarView = holder.getView(R.id.user_avatar_iv);
        avatarView.display(mActivity, item.getPicurl(), item.getHeadPendant());
        CommonUtils.setUserName((TextView) holder.getView(R.id.user_name_tv), item);
        holder.setText(R.id.user_desc_tv, String.format(Locale.getDefault(), "多多号:%d  %s粉丝",
                item.getSuid(), ConvertUtils.convertToWCount(item.getFollower_cnt())));
        bindAttentionView(holder, item, position);
    }

    private void bindAttentionView(ViewHolder holder, UserAttentionData item, int position) {
        TextView attentionView = holder.getView(R.id.attention_tv);
        ProgressBar loadingView = holder.getView(R.id.attention_pb);

        // 自己不显示关注按钮
        if (WallpaperLoginUtils.getInstance().isCurrentUser(item.getSuid())) {
            attentionView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            attentionView.setOnClickListener(null);
            return;
        }

        boolean loading;
        boolean followed;
        if (attentionClickListener != null) {
            loading = "attention_status_loading_add".equalsIgnoreCase(item.getTemp())
                    || "attention_status_loading_delete".equalsIgnoreCase(item.getTemp());
            followed = item.isIs_followee();
        } else {
            loading = FollowManager.getInstance().isRequesting(item.getSuid());
            followed = WallpaperLoginUtils.getInstance().isLogin()
                    && FollowManager.getInstance().isFollowed(item.getSuid());
        }

        if (loading) {
            attentionView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            attentionView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
            attentionView.setSelected(followed);
            attentionView.setText(followed ? "已关注" : "+关注");
        }

        attentionView.setOnClickListener(v -> {
            if (attentionClickListener != null) {
                attentionClickListener.onAttentionClick(attentionView, loadingView, position, item);
            } else {
                FollowManager.getInstance().clickAction(mActivity, FollowButton.FOLLOW_MODE_CANCEL, item.getSuid(), () -> {
                    attentionView.setVisibility(View.INVISIBLE);
                    loadingView.setVisibility(View.VISIBLE);
                });
            }
        });
    }

    public interface OnAttentionClickListener {
        void onAttentionClick(TextView attentionView, ProgressBar loadingView, int position, UserAttentionData attention);
    }
}
