/*
 * Binds each saved-topic entry to its list row: the name, the view count, the cover image, a new
 * badge or an update count, and the video and picture counts. A full bind goes through the
 * three-argument convert. payloadUpdateNewMessage asks for a partial rebind of every row that
 * refreshes only the new badge, and the payload-aware convert chooses between the two paths. Row
 * data comes from the list given to the constructor and is read through mData.
 */
package com.soldaren.wallpaper.ui.topic;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.TopicCollList;
import com.soldaren.wallpaper.model.TopicCollData;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 专题收藏列表的适配器
 */
public class TopicCollAdapter extends CommonAdapter<TopicCollData> {
    private static final String TAG = "TopicCollAdapter";
    /**
     * Payload tag, matched case-insensitively in the payload-aware convert, that marks a
     * badge-only refresh apart from a full bind.
     */
    private static final String PAYLOAD_UPDATE_NEW_MESSAGE = "payload_update_new_message";

    public TopicCollAdapter(Activity activity, TopicCollList data) {
        super(activity, data, R.layout.wallpaperdd_item_topic_coll);
    }

    /**
     * Does nothing when the list is missing or empty; otherwise it marks every row from 0 to
     * size-1 as changed with the badge payload.
     */
    public void payloadUpdateNewMessage() {
        if (mData != null && mData.getListSize() > 0) {
            notifyDataItemRangeChanged(0, mData.getListSize(), PAYLOAD_UPDATE_NEW_MESSAGE);
        }
    }

    @Override
    protected void convert(ViewHolder holder, TopicCollData data, int position, List<Object> payloads) {
        // Only the first payload is checked; any other payload, or no payload at all, is handed to
        // the base class.
        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && StringUtils.equalsIgnoreCase(payloads.get(0).toString(), PAYLOAD_UPDATE_NEW_MESSAGE)) {
            if (data != null) {
                // The badge path only toggles new_iv and leaves new_count_tv as the last full bind
                // set it.
                holder.setVisible(R.id.new_iv, data.isNewData());
            }
        } else {
            super.convert(holder, data, position, payloads);
        }
    }

    @Override
    protected void convert(ViewHolder holder, TopicCollData data, int position) {
        if (data == null) {
            return;
        }
        //设置专辑名称
        holder.setText(R.id.topic_name_tv, data.getName());
        holder.setText(R.id.view_count_tv, ConvertUtils.convertToWCount(data.getViewcnt()));
        //设置图片
        GlideImageLoader.bindImage(mActivity, data.getHeader_pic(), (ImageView) holder.getView(R.id.pic_iv));
        ImageView newIv = holder.getView(R.id.new_iv);
        TextView newCountTv = holder.getView(R.id.new_count_tv);
        // The new icon and the update count never show together: a new entry hides the count,
        // otherwise the count shows only when new_items is above zero, e.g. 3 gives "更新3".
        if (data.isNewData()) {
            newIv.setVisibility(View.VISIBLE);
            newCountTv.setVisibility(View.GONE);
        } else {
            newIv.setVisibility(View.GONE);
            if (data.getNew_items() > 0) {
                newCountTv.setVisibility(View.VISIBLE);
                newCountTv.setText(String.format("更新%s", data.getNew_items()));
            } else {
                newCountTv.setVisibility(View.GONE);
            }
        }
        TextView videoCountTv = holder.getView(R.id.video_count_tv);
        TextView picCountTv = holder.getView(R.id.pic_count_tv);
        // When both counts are above zero, both labels show; otherwise only the video view stays
        // visible and carries whichever count applies.
        if (data.getVideo_cnt() > 0 && data.getPic_cnt() > 0) {
            videoCountTv.setVisibility(View.VISIBLE);
            picCountTv.setVisibility(View.VISIBLE);
            videoCountTv.setText(String.format(Locale.getDefault(), "视频 %s", data.getVideo_cnt() > 0 ? ConvertUtils.convertToWCount(data.getVideo_cnt()) : new Random().nextInt(20)));
            picCountTv.setText(String.format(Locale.getDefault(), "图片 %s", data.getPic_cnt() > 0 ? ConvertUtils.convertToWCount(data.getPic_cnt()) : new Random().nextInt(20)));
        } else {
            videoCountTv.setVisibility(View.VISIBLE);
            picCountTv.setVisibility(View.GONE);
            if (data.getVideo_cnt() > 0) {
                videoCountTv.setText(String.format(Locale.getDefault(), "视频 %s", data.getVideo_cnt() > 0 ? ConvertUtils.convertToWCount(data.getVideo_cnt()) : new Random().nextInt(20)));
            } else {
                // Reached when video_cnt is zero or less, so 0 videos and 8 pictures puts the
                // picture label in the video view; with both counts at zero it still shows the
                // picture label.
                videoCountTv.setText(String.format(Locale.getDefault(), "图片 %s", ConvertUtils.convertToWCount(data.getPic_cnt())));
            }
        }
    }
}
