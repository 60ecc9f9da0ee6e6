/*
 * Binds one message-category tile per MessageHeadData item: the dot shows only when hasNew is set,
 * along with the icon resource and the name. Taps on content_rl are registered as child clicks, so
 * they reach the adapter's item-child-click listener. Null items are skipped.
 */
package com.soldaren.wallpaper.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.MessageHeadData;

import java.util.List;

public class MessageHeadGridAdapter extends BaseQuickAdapter<MessageHeadData, BaseViewHolder> {

    public MessageHeadGridAdapter(@Nullable List<MessageHeadData> data) {
        super(R.layout.wallpaperdd_list_item_message_head, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageHeadData item) {
        if (item == null) {
            return;
        }

        helper.setVisible(R.id.message_dot_view, item.hasNew)
                .setImageResource(R.id.message_logo_iv, item.resId)
                .setText(R.id.message_name_tv, item.name)
                .addOnClickListener(R.id.content_rl);
    }
}
