/*
 * Binds each topic collection row with its name, view count, new-data marker, update count, video
 * and picture counts, and header image. A first payload equal, ignoring case, to
 * PAYLOAD_UPDATE_NEW_MESSAGE only toggles the new marker. Any other call goes to CommonAdapter's
 * convert.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.TopicCollList;
import com.soldaren.wallpaper.model.TopicCollData;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;

import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Adapter for topic collection list
 */

public class TopicCollAdapter extends CommonAdapter<TopicCollData> {
    private static final String TAG = "TopicCollAdapter";
    /**
     * The payload is compared through toString, so any object whose string form matches this key,
     * ignoring case, triggers the marker-only refresh.
     */
    public static final String PAYLOAD_UPDATE_NEW_MESSAGE = "payload_update_new_message";
    public TopicCollAdapter(Activity context, TopicCollList datas) {
        super(context, datas, R.layout.wallpaperdd_item_topic_coll);
    }

    @Override
    protected void convert(ViewHolder holder, TopicCollData data, int position, List<Object> payloads) {
        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && StringUtils.equalsIgnoreCase(payloads.get(0).toString(), PAYLOAD_UPDATE_NEW_MESSAGE)) {
            if (data != null) {
                holder.setVisible(R.id.new_iv, data.isNewData());
            }
        } else {
            super.convert(holder, data, position, payloads);
        }
    }

    @Override
    protected void convert(ViewHolder holder, TopicCollData data, int pos) {
        if (data == null) {
            return;
        }
        holder.setText(R.id.topic_name_tv, data.getName()); // 话题名称

        holder.setText(R.id.view_count_tv, ConvertUtils.convertToWCount(data.getViewcnt())); // 话题浏览量
        // 显示新数据标记
        holder.setVisible(R.id.new_iv, data.isNewData());

        // 显示更新数量
        TextView newCountTv = (TextView)holder.getView(R.id.new_count_tv);
        // The update label is shown only for a positive count; for example, 3 gives "更新 3".
        if (data.getNew_items() > 0) {
            newCountTv.setVisibility(View.VISIBLE);
            newCountTv.setText(String.format("更新 %s", data.getNew_items()));
        } else {
            newCountTv.setVisibility(View.GONE);
        }

        TextView videoCountTv = (TextView)holder.getView(R.id.video_count_tv);
        TextView picCountTv = (TextView)holder.getView(R.id.pic_count_tv);
        // Both labels are shown only when both counts are positive. Otherwise only the video label
        // is visible, and it shows the picture count whenever the video count is not positive.
        // Example: video 0 and pic 12 give "图片 12".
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
                videoCountTv.setText(String.format(Locale.getDefault(), "图片 %s", ConvertUtils.convertToWCount(data.getPic_cnt())));
            }
        }

        ImageView picIv = (ImageView)holder.getView(R.id.pic_iv);
        // The header picture is reloaded on every full bind, replacing whatever a recycled row
        // showed.
        ImageLoaderUtils.displayListImage(data.getHeader_pic(), picIv);
    }
}
