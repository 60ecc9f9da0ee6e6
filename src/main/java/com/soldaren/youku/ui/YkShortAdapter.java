/*
 * Binds YoukuData items into feed rows of two kinds chosen by each item's resType: 1 uses the
 * video layout, 2 uses the ad layout, and any other value maps to layout id 0. convert first sends
 * an exposure report once per item, guarded by a flag stored on the item. It then fills the title,
 * cover, author avatar and name, the duration for videos, the play icon and the ad button text.
 */
package com.soldaren.youku.ui;

import android.app.Activity;
import androidx.annotation.NonNull;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.imageloader.ImageLoader;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.youku.R;
import com.soldaren.youku.model.YoukuData;
import com.soldaren.youku.utils.FormatUtils;
import com.soldaren.youku.utils.YoukuAdUtils;
import com.soldaren.youku.utils.YoukuReportUtils;

public class YkShortAdapter extends CommonAdapter<YoukuData>{

    YkShortAdapter(Activity activity, @NonNull AdapterData<YoukuData> adapterData) {
        super(activity, adapterData);
    }

    @Override
    protected void convert(ViewHolder holder, YoukuData data, int position) {
        // Binding is skipped entirely when the item is missing or the activity reference is gone.
        if(data == null || mActivity == null){
            return;
        }
        int type = getRealItemViewType(position);
        // The flag lives on the data object, so rebinding the same item while scrolling reports
        // nothing more. Ads additionally fire every vurl collected during parsing.
        if(!data.isExpose()){
            data.setExpose(true);
            if(type == 1){
                YoukuReportUtils.reportExpose(data.getChannelKey(),data.getTrackInfo());
            }else if(type == 2){
                YoukuReportUtils.reportAdExpose(data.getChannelKey(),data.getTrackInfo());
                YoukuReportUtils.reportUrls(data.getAdVUrlList());
            }
        }
        //标题
        holder.setText(R.id.title_tv, data.getTitle());

        //封面
        ImageView thumbView = holder.getView(R.id.thumb_iv);
        ImageLoader.loadImage(mActivity, data.getThumbUrl(), thumbView);

        //作者头像
        ImageView artistView = holder.getView(R.id.artist_iv);
        ImageLoader.loadImage(mActivity, data.getArtistUrl(), artistView);

        //作者昵称
        holder.setText(R.id.artist_tv, data.getArtist());

        //视频时长
        TextView ducationView = holder.getView(R.id.duration_tv);
        // Duration is made visible and filled only for video rows.
        if (ducationView != null && type == 1) {
            holder.setVisible(R.id.duration_tv, true);
            holder.setText(R.id.duration_tv, FormatUtils.formatDuration((int) data.getDuration()));
        }
        // The play icon is hidden only for ads whose type counts as a stream ad; every other row
        // shows it.
        holder.setVisible(R.id.play_iv, type == 2 && YoukuAdUtils.isStreamAdType(data.getAdType())?false:true);

        if(type == 2){
            // The ad button label depends on whether the ad type counts as a paused ad type.
            holder.setText(R.id.ad_detail_tv,YoukuAdUtils.isPausedAdType(data.getAdType())?"立即下载":"查看详情");
        }
    }

    @Override
    protected int getRealItemViewType(int position) {
        YoukuData data = mData.getItem(position);
        if(mData!=null &&data!=null){
            return data.getResType();
        }else {
            return 0;
        }
    }

    @Override
    protected int getRealLayoutId(int resType) {
        switch (resType) {
            case 1:
                return R.layout.youku_item_feed_video;
            case 2:
                return R.layout.youku_item_feed_ad;
            default:
                return 0;
        }
    }
}
