/*
 * Binds circle cards showing a cover image, name, member count, a stack of author avatars and up
 * to two label tags. fixedWidth switches cards to a fixed width, which setListener then applies to
 * each holder it handles. Rows with null data are cleared rather than skipped, so a reused view
 * never keeps a previous circle's content.
 */
package com.soldaren.wallpaper.ui.circles.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.commonres.utils.GlideRequestOptions;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.widget.ImageStackLayout;

import java.util.List;
import java.util.Locale;

public class CirclesListNewAdapter extends CommonAdapter<CirclesData> {
    /**
     * Off by default; once fixedWidth sets it, holders that pass through setListener get
     * ITEM_WIDTH.
     */
    private boolean fixedWidthEnabled = false;
    /**
     * 160 dp converted to pixels once, when the class loads, using the display density at that
     * time.
     */
    private static final int ITEM_WIDTH = (int) DensityUtils.dp2px(160);

    public CirclesListNewAdapter(Activity activity, AdapterData<CirclesData> adapterData) {
        super(activity, adapterData, R.layout.wallpaperdd_item_new_circles_list);
    }

    @Override
    protected void setListener(ViewHolder holder) {
        super.setListener(holder);
        if (fixedWidthEnabled) {
            // 处理父级容器布局，改为固定宽度
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // A view without layout params gets new ones with the fixed width and wrap-content
            // height; otherwise only the width is replaced, so the existing height and any
            // subclass fields stay.
            if (params == null) {
                params = new ViewGroup.LayoutParams(ITEM_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                params.width = ITEM_WIDTH;
            }
            holder.itemView.setLayoutParams(params);
        }
    }

    // 更新标签
    private void updateTags(ViewHolder holder, CirclesData data) {
        // Tags appear only for exactly one or two labels; a null, empty or longer list hides both,
        // so three labels show no tag at all.
        TextView tag1 = holder.getView(R.id.tag1_btn);
        TextView tag2 = holder.getView(R.id.tag2_btn);

        if (data == null) {
            setViewVisibility(tag1, false);
            setViewVisibility(tag2, false);
            return;
        }

        List<String> tagList = data.getLabels();
        if (tagList != null && tagList.size() == 1) {
            setViewVisibility(tag1, true);
            setViewVisibility(tag2, false);
            tag1.setText(tagList.get(0));
        } else if (tagList != null && tagList.size() == 2) {
            setViewVisibility(tag1, true);
            setViewVisibility(tag2, true);
            tag1.setText(tagList.get(0));
            tag2.setText(tagList.get(1));
        } else {
            setViewVisibility(tag1, false);
            setViewVisibility(tag2, false);
        }
    }

    /**
     * Hidden tags use INVISIBLE, not GONE, so they keep their layout space and the card keeps its
     * shape whatever the label count; visibility is only written when it differs.
     */
    private void setViewVisibility(View view, boolean isVisible) {
        if (isVisible) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view.getVisibility() != View.INVISIBLE) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void convert(ViewHolder holder, CirclesData data, int position) {
        if (data != null) {
            holder.setText(R.id.name_tv, data.getName());
            // A zero or negative member count leaves the text empty instead of showing a number.
            if (data.getMemberCount() > 0) {
                holder.setText(R.id.user_num_tv, String.format(Locale.getDefault(), "%1$s人",
                        ConvertUtils.convertToWCount(data.getMemberCount())));
            } else {
                holder.setText(R.id.user_num_tv, "");
            }
            GlideImageLoader.bindImage(mActivity, data.getCoverImg(),
                    (ImageView) holder.getView(R.id.pic_iv), GlideRequestOptions.getCirclesBgRequestOptions());

            ImageStackLayout stackLayout = holder.getView(R.id.user_layout);
            stackLayout.setData(data.getAuthorUrlList());
        } else {
            // Null data clears every field the non-null branch sets, including the tags through
            // updateTags below.
            holder.setText(R.id.name_tv, "");
            holder.setText(R.id.user_num_tv, "");
            // Binding an empty URL replaces whatever image the reused view was showing.
            GlideImageLoader.bindImage(mActivity, "",
                    (ImageView) holder.getView(R.id.pic_iv), GlideRequestOptions.getCirclesBgRequestOptions());

            ImageStackLayout stackLayout = holder.getView(R.id.user_layout);
            stackLayout.setData(null);
        }

        updateTags(holder, data);
    }

    /**
     * Holders that already passed through setListener keep their current width; only holders
     * handled afterwards get the fixed width.
     */
    public void fixedWidth() {
        fixedWidthEnabled = true;
    }
}
