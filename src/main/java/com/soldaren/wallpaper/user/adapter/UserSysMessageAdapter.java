/*
 * Binds system message rows: title, description, formatted date, a see-more label chosen by
 * message type and an optional preview strip. The strip shows the first attached payload in the
 * order media, medal, order. A tap on it is handed to UserSysMessageFragment.messageClickHandle.
 * When there is nothing to preview, the strip is hidden and its listener is cleared, so a recycled
 * row cannot keep a stale click target.
 */
package com.soldaren.wallpaper.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.UserSysMessageList;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.UserSysMessageData;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.user.UserSysMessageFragment;

import java.util.Date;

public class UserSysMessageAdapter extends CommonAdapter<UserSysMessageData> {

    public UserSysMessageAdapter(Activity activity, UserSysMessageList list) {
        super(activity, list, R.layout.wallpaperdd_item_user_sys_message);
    }

    private void onMessageClick(UserSysMessageData data, View view) {
        UserSysMessageFragment.messageClickHandle(mActivity, data);
    }

    /**
     * Any URL containing ".gif" is loaded as an animated GIF. It uses a transparent drawable for
     * placeholder, error and fallback, and caches the decoded resource on disk. Other URLs go
     * through the shared GlideImageLoader.
     */
    private void loadPreviewImage(Context context, String url, ImageView imageView) {
        if(StringUtils.contains(url, ".gif")) {
            try {
                Glide.with(context)
                        .asGif()
                        .format(DecodeFormat.DEFAULT)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .error(R.drawable.common_transparent_bg_color_shape)
                        .fallback(R.drawable.common_transparent_bg_color_shape)
                        .placeholder(R.drawable.common_transparent_bg_color_shape)
                        .load(url)
                        .into(imageView);
            } catch (Exception ignored) {
            }
        } else {
            GlideImageLoader.bindImage(context, url, imageView);
        }
    }
    @Override
    protected void convert(ViewHolder holder, UserSysMessageData data, int position) {
        if (data == null) {
            return;
        }
        holder.setText(R.id.message_name_tv, data.getTitle());
        holder.setText(R.id.message_desc_tv, data.getDesc());

        // The message time is in seconds and Date needs milliseconds. The L suffix makes the
        // product long, so large second counts cannot overflow int; for example, 3 becomes 3000
        // ms.
        Date date = new Date(data.getTime() * 1000L);
        holder.setText(R.id.date_tv, DateFormatController.getInstance().formatPostDate(date));

        // The label is set whatever the flag, while visibility comes only from isShowSeeMoreBtn,
        // so a hidden button still carries a correct label.
        holder.setText(R.id.see_tv, getSeeMoreText(data.getType()));
        holder.setVisible(R.id.see_tv, data.isShowSeeMoreBtn());

        // The preview strip needs the flag and at least one non-null payload; if either is
        // missing, the else branches hide it.
        if (data.isShowPreviewImage()) {
            MediaData mediaData = data.getMediaData();
            MedalData medalData = data.getMedalData();
            OrderData orderData = data.getOrderData();

            if (mediaData != null || medalData != null || orderData != null) {

                // While a preview is shown, the plain text view is hidden.
                holder.setVisible(R.id.post_text_tv, false);

                holder.setVisible(R.id.user_bottom_ll, true);
                // The click is attached only while the strip is visible, and it reports the
                // message itself rather than the payload.
                holder.setOnClickListener(R.id.user_bottom_ll, v -> UserSysMessageAdapter.this.onMessageClick(data, v));

                // Media wins over medal, and medal over order. The first non-null payload fills
                // the image and name. A media item with no user shows an empty name.
                if (mediaData != null) {
                    GlideImageLoader.bindImage(mActivity, mediaData.getThumb(), (ImageView) holder.getView(R.id.post_media_iv));
                    holder.setText(R.id.post_user_name_tv, mediaData.getUser() != null ? mediaData.getUser().getName() : "");
                } else if (medalData != null) {
                    GlideImageLoader.bindImage(mActivity, medalData.getIcon(), (ImageView) holder.getView(R.id.post_media_iv));
                    holder.setText(R.id.post_user_name_tv, medalData.getName());
                } else if (orderData != null) {
                    // Order icons are the only preview images that go through the GIF-aware
                    // loader.
                    loadPreviewImage(mActivity, orderData.getIcon(), (ImageView) holder.getView(R.id.post_media_iv));
                    holder.setText(R.id.post_user_name_tv, orderData.getName());
                }
            } else {
                // No payload is attached even though the flag is set, so the row is treated like
                // one without a preview.
                holder.setVisible(R.id.user_bottom_ll, false);
                holder.setOnClickListener(R.id.user_bottom_ll, null);
            }

        } else {
            holder.setVisible(R.id.user_bottom_ll, false);
            holder.setOnClickListener(R.id.user_bottom_ll, null);
        }
    }

    /**
     * Maps a message type code to its see-more label. Types 2000 and 2002 share one label, 2001
     * and 1007 each have their own, and every other type gets the default label.
     */
    private String getSeeMoreText(int type) {
        String text;
        switch (type) {
            case 2000:
            case 2002:
                text = "去申诉 >";
                break;
            case 2001:
                text = "管理我的商品 >";
                break;
            case 1007:
                text = "去更新 >";
                break;
            default:
                text = "立即查看 >";
                break;
        }

        return text;
    }


}
