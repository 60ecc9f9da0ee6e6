/*
 * Binds topic collection rows with name, view count, cover image, an update badge and
 * video/picture counts. A full bind sets every field, while payloadUpdateNewMessage asks all rows
 * for a partial rebind that only refreshes the "new" icon.
 */
package com.soldaren.wallpaper.ui.topic.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.AdapterData;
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

public class TopicCollAdapter extends CommonAdapter<TopicCollData> {
    private static final String PAYLOAD_UPDATE_NEW_MESSAGE = "payload_update_new_message";

    public TopicCollAdapter(Activity activity, TopicCollList data) {
        super(activity, data, R.layout.wallpaperdd_item_topic_coll);
    }

    @Override
    protected void convert(ViewHolder holder, TopicCollData item, int position) {
        if (item == null) {
            return;
        }

        holder.setText(R.id.topic_name_tv, item.getName());
        holder.setText(R.id.view_count_tv, ConvertUtils.convertToWCount(item.getViewcnt()));

        GlideImageLoader.bindImage(mActivity, item.getHeader_pic(), (ImageView)(holder.getView(R.id.pic_iv)) );

        ImageView newIv = (ImageView) holder.getView(R.id.new_iv);
        TextView newCountTv = (TextView) holder.getView(R.id.new_count_tv);
        if (item.isNewData()) {
            newIv.setVisibility(View.VISIBLE);
            newCountTv.setVisibility(View.GONE);
        } else {
            newIv.setVisibility(View.GONE);
            if (item.getNew_items() > 0) {
                newCountTv.setVisibility(View.VISIBLE);
                newCountTv.setText(String.format("更新%s", item.getNew_items()));
            } else {
                newCountTv.setVisibility(View.GONE);
            }
        }

        TextView videoCountTv = (TextView) holder.getView(R.id.video_count_tv);
        TextView picCountTv = (TextView) holder.getView(R.id.pic_count_tv);
        // Both counts shown only when both are positive, e.g. 3 videos and 5 pictures.
        if (item.getVideo_cnt() > 0 && item.getPic_cnt() > 0) {
            videoCountTv.setVisibility(View.VISIBLE);
            picCountTv.setVisibility(View.VISIBLE);
            videoCountTv.setText(String.format(Locale.getDefault(), "视频 %s",
                    (item.getVideo_cnt() > 0) ? ConvertUtils.convertToWCount(item.getVideo_cnt()) : new Random().nextInt(20)));
            picCountTv.setText(String.format(Locale.getDefault(), "图片 %s",
                    (item.getPic_cnt() > 0) ? ConvertUtils.convertToWCount(item.getPic_cnt()) : new Random().nextInt(20)));
        } else {
            // Otherwise one count shows, always in the video view: 3 videos and 0 pictures gives
            // "视频 3", while 0 videos and 5 pictures gives a "图片" label, also in the video view.
            videoCountTv.setVisibility(View.VISIBLE);
            picCountTv.setVisibility(View.GONE);
            if (item.getVideo_cnt() > 0) {
                videoCountTv.setText(String.format(Locale.getDefault(), "视频 %s",
                        (item.getVideo_cnt() > 0) ? ConvertUtils.convertToWCount(item.getVideo_cnt()) : new Random().nextInt(20)));
            } else {
                videoCountTv.setText(String.format(Locale.getDefault(), "图片 %s",
                        ConvertUtils.convertToWCount(item.getPic_cnt())));
            }
        }
    }

    /**
     * Sends one payload over every row so rows rebind only the "new" icon, not the image and text.
     */
    public void payloadUpdateNewMessage() {
        AdapterData<TopicCollData> mData = this.mData;
        if (mData != null && mData.getListSize() > 0) {
            notifyDataItemRangeChanged(0, mData.getListSize(), PAYLOAD_UPDATE_NEW_MESSAGE);
        }
    }

    @Override
    protected void convert(ViewHolder holder, TopicCollData item, int position, List<Object> payloads) {
        // Only the first payload is checked, case-insensitively; anything else goes to the base
        // implementation.
        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null) {
            if (StringUtils.equalsIgnoreCase(payloads.get(0).toString(), PAYLOAD_UPDATE_NEW_MESSAGE)) {
                if (item != null) {
                    // This path leaves the update count text as it was.
                    holder.setVisible(R.id.new_iv, item.isNewData());
                }
                return;
            }
        }

        super.convert(holder, item, position, payloads);
    }
}
