/*
 * Binds the author rows of the combined search result as one VLayout section, with one row per
 * entry of SearchComplexData.getAuthors(); the size of that list is passed to the base class at
 * construction. A full bind fills in the name, the ID and follower text, the avatar, a row click
 * that opens the user detail page, and the follow button. updateAttentionView re-binds every row
 * with a payload, so only the follow button is refreshed.
 */
package com.soldaren.wallpaper.ui.search.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.vlayout.LayoutHelper;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.vlayout.VLayoutDelegateAdapter;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.SearchComplexData;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.view.FollowButton;

import java.util.List;
import java.util.Locale;

public class SearchComplexAuthorAdapter extends VLayoutDelegateAdapter {

    private SearchComplexData searchData = null;

    /**
     * Marker for the partial bind. It is compared, ignoring case, against the toString() of the
     * first payload.
     */
    private static final String PAYLOAD_UPDATE_ATTENTION = "payloads_update_attention_view";

    public SearchComplexAuthorAdapter(Activity activity, LayoutHelper helper, int offsetTotal,
                                      SearchComplexData data) {
        super(activity, helper, R.layout.wallpaperdd_view_search_complex_type_author,
                data.getAuthors().size(), offsetTotal);

        searchData = data;
    }

    private void onAuthorClick(UserAttentionData awork, View v) {
        UmengEvent.logSearchResultListClick("综合");
        UserDetailActivity.start(mActivity, awork.convertUserData());
    }

    // 关注或取消关注时，刷新布局中关注状态相关页面
    public void updateAttentionView() {
        // Sends the marker across positions 0 to getItemCount(), so each row takes the payload
        // path and only its follow button is re-converted.
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_UPDATE_ATTENTION);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload is checked. An empty payload list or any other payload falls
        // through to the base class bind.
        if (payloads != null
                && payloads.size() > 0
                && payloads.get(0) != null
                && payloads.get(0).toString().equalsIgnoreCase(PAYLOAD_UPDATE_ATTENTION)) {

            if (searchData != null
                    && searchData.getAuthors() != null) {
                UserAttentionData data = null;
                // 边界判断
                if (position >= 0 && position < searchData.getAuthors().size()) {
                    data = searchData.getAuthors().get(position);
                }

                // A missing author or an out-of-range position leaves the row untouched.
                if (null == data) {
                    return;
                }

                FollowButton btn = (FollowButton) holder.getView(R.id.follow_btn);
                // 用户操作会触发数据修改
                btn.convert(data.getSuid());
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (searchData == null
                || searchData.getAuthors() == null) {
            return;
        }

        // Unlike the payload path, there is no range check here, so position must lie within
        // getAuthors().
        UserAttentionData awork = searchData.getAuthors().get(position);
        if (null == awork) {
            return;
        }

        TextView authorName = (TextView) holder.getView(R.id.author_name_tv);
        CommonUtils.setUserName(authorName, awork);

        String follower = ConvertUtils.convertToWCount(awork.getFollower_cnt());
        // For suid 123, the text reads "多多号:123  " followed by the follower text from
        // convertToWCount and "粉丝".
        String desc = String.format(Locale.getDefault(), "多多号:%d  %s粉丝", awork.getSuid(), follower);
        holder.setText(R.id.author_desc_tv, desc);

        CustomAvatarView authorIV = (CustomAvatarView) holder.getView(R.id.author_iv);
        authorIV.display(mActivity, awork.getPicurl(), awork.getHeadPendant());

        // The lambda captures the awork of this bind, so a reused holder gets a fresh listener
        // each time it is bound.
        holder.setOnClickListener(R.id.content_rl, v -> {
            onAuthorClick(awork, v);
        });
        FollowButton btn = (FollowButton) holder.getView(R.id.follow_btn);
        btn.convert(awork.getSuid());

        // The follow button receives the author's name and avatar URL, and the click is handled
        // inside FollowButton.
        btn.setOnClickListener(v -> {
            btn.clickAction(awork.getUname(), awork.getPicurl());
        });
    }
}
