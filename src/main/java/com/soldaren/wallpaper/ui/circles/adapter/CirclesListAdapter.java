/*
 * Binds circle rows showing name, participant count, icon and a follow button, and supports a
 * light refresh that rebinds only the follow button. updateFollowState marks every item as changed
 * with a string payload. The payload form of convert checks the first payload and either redraws
 * just the follow button or falls back to the base class's full binding.
 */
package com.soldaren.wallpaper.ui.circles.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.view.CircleFollowButton;

import java.util.List;

public class CirclesListAdapter extends CommonAdapter<CirclesData> {

    /**
     * Marker payload, matched case-insensitively against the first payload's toString in convert.
     */
    private static final String PAYLOAD_FOLLOW_STATE = "payloads_update_follow_state";

    public CirclesListAdapter(Activity activity, AdapterData<CirclesData> adapterData) {
        super(activity, adapterData, R.layout.wallpaperdd_item_circles_list);
    }

    public void updateFollowState() {
        // Covers every item from position 0, so each visible row redraws its follow button without
        // rebinding its text or image.
        notifyDataItemRangeChanged(0, getItemCount(), PAYLOAD_FOLLOW_STATE);
    }

    @Override
    protected void convert(ViewHolder holder, CirclesData data, int position, List<Object> payloads) {
        // A full bind runs when there are no payloads or when the first one is not the marker;
        // payloads after the first are never examined.
        if (payloads == null || payloads.size() <= 0
                || payloads.get(0) == null
                || !PAYLOAD_FOLLOW_STATE.equalsIgnoreCase(payloads.get(0).toString())) {
            super.convert(holder, data, position, payloads);
            return;
        }

        if (data != null) {
            // The partial path does not set the follow mode again and relies on the mode set when
            // this view was last fully bound.
            CircleFollowButton followBtn = holder.getView(R.id.follow_btn);
            followBtn.convert(data.getId());
            followBtn.clickAction();
        }
    }

    @Override
    protected void convert(ViewHolder holder, CirclesData data, int position) {
        if (data == null) {
            return;
        }

        holder.setText(R.id.name_tv, data.getName());
        // The participant count goes through convertToWCount before it is placed into the text
        // template.
        holder.setText(R.id.desc_tv, String.format("%1$s人参与",
                ConvertUtils.convertToWCount(data.getParticipator())));

        GlideImageLoader.bindImage(mActivity, data.getIcon(), (ImageView) holder.getView(R.id.pic_iv),
                CommonUtils.getListRadius());

        CircleFollowButton followBtn = holder.getView(R.id.follow_btn);
        followBtn.setFollowMode(102);
        followBtn.convert(data.getId());
        followBtn.clickAction();
    }

}
