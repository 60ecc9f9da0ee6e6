/*
 * Pages through skin preview images in a ViewPager. The constructor pairs each thumbnail URL with
 * the full URL at the same index, falling back to the thumbnail when urls is null or shorter, and
 * wraps each pair in a WallpaperData. The page count follows the thumbnail list. Pages display
 * thumbnails, and a tap hands the whole item list and the tapped index to
 * CommonMediaClickListener.
 */
package com.soldaren.wallpaper.ui.coin.skin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SkinPreviewAdapter extends PagerAdapter {
    private Activity activity = null;
    private List<String> thumbUrls = null;
    private ArrayList<BaseData> items = null;

    public SkinPreviewAdapter(Activity activity, List<String> urls, List<String> thumbUrls) {
        this.activity = activity;
        this.thumbUrls = thumbUrls;
        this.items = new ArrayList<>();
        // A null or empty thumbUrls list gives zero pages, whatever urls holds.
        if (!ListUtils.isEmpty(thumbUrls)) {
            for (int i = 0; i < thumbUrls.size(); i++) {
                String thumbUrl = thumbUrls.get(i);
                String url = thumbUrl;
                if (urls != null && i < urls.size()) {
                    url = urls.get(i);
                }
                WallpaperData ddData = new WallpaperData();
                ddData.setDataid(ddData.hashCode());
                ddData.url = url;
                ddData.localPath = url;
                ddData.thumblink = thumbUrl;
                this.items.add(ddData);
            }
        }
    }

    private void onItemClick(int i, View view) {
        new CommonMediaClickListener().setPreview(false).onMediaClick(activity, i, items);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the root view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The inflated page view itself serves as the page key, so an identity check is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without a parent and attached explicitly by addView below.
        View rootView = View.inflate(container.getContext(), R.layout.wallpaperdd_item_skin_detail_preview, null);
        if (items != null && position < items.size()) {
            ImageView imageView = rootView.findViewById(R.id.imageView);
            // Shows the thumbnail URL, not the full one; items and thumbUrls have the same size by
            // construction, so the index is valid.
            GlideImageLoader.bindImage(BaseApplication.getContext(), thumbUrls.get(position), imageView, CommonUtils.getListRadius());
            imageView.setOnClickListener(v -> {
                onItemClick(position, v);
            });
        }

        container.addView(rootView);
        return rootView;
    }
}
