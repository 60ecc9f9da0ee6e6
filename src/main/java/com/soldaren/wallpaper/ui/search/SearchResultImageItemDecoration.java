/*
 * Sets the gaps between cells of the search result grid whose adapter is a SearchImageAdapter. The
 * grid holds a three-column block of live wallpapers at positions 1 to liveCount, then a
 * two-column image block from liveCount + 3 up to the second-to-last position. getItemOffsets
 * reads the counts from the adapter on every call and turns each position into a zero-based index
 * within its block. The offset helpers then add only left and top spacing, and they drop it on the
 * first row and first column. When the ad style is FULLLINE, ad slots get no offset and are taken
 * out of the column count.
 */
package com.soldaren.wallpaper.ui.search;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.ad.EAdStyle;
import com.soldaren.wallpaper.ad.nativead.ListNativeAd;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.utils.CommonUtils;

public class SearchResultImageItemDecoration extends RecyclerView.ItemDecoration{

    private static final int defaultSpacingH = CommonUtils.dip2px(1);//每个图间空间
    private static final int defaultSpacingV = CommonUtils.dip2px(1);//每列图片顶端
    private static final int imgSpacingH = App.getImgSpacing();//每个图间空间
    private static final int imgSpacingV = App.getImgSpacing();//每列图片顶端

    /**
     * Builds the gap for one cell of a two-column image grid, using App's image spacing. For
     * example, with spanCount 2, index 3 keeps both its top and left gap, while index 0 gets
     * neither.
     */
    private void setImageOffsets(Rect rect, int spanCount, int itemPosition) {
        int left = imgSpacingH;//每个图间空间
        int top = imgSpacingV;//每列图片顶端
        int right = 0;
        int bottom = 0;
        // Indexes 0 to spanCount - 1 form the first row, so they get no top gap. With spanCount 2,
        // index 1 loses its top gap but keeps its left gap.
        if (itemPosition <= (spanCount - 1)) { //第0行不需要设置top
            top = 0;
        }
        if (itemPosition % spanCount == 0) { //每行第0列不需要左侧
            left = 0;
        }
        rect.set(left, top, right, bottom);
    }

    /**
     * Same rule as setImageOffsets but with the fixed 1dp spacing, and it is used for the
     * three-column live wallpaper block.
     */
    private void setDefaultOffsets(Rect rect, int spanCount, int itemPosition) {
        int left = defaultSpacingH;//每个图间空间
        int top = defaultSpacingV;//每列图片顶端
        int right = 0;
        int bottom = 0;
        if (itemPosition <= (spanCount - 1)) { //第0行不需要设置top
            top = 0;
        }
        if (itemPosition % spanCount == 0) { //每行第0列不需要左侧
            left = 0;
        }
        rect.set(left, top, right, bottom);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        SearchImageAdapter adapter = ((SearchImageAdapter) parent.getAdapter());
        int position = parent.getChildLayoutPosition(view);
        int count = adapter.getItemCount();
        int liveCount = adapter.getCurLiveWallpaperSize();
        int imgCount = adapter.getCurImageSize();
        // A new ListNativeAd is built with an empty string on every offset call, only to read the
        // ad style and the ad positions.
        ListNativeAd listNativeAd = new ListNativeAd("");
        // Subtracting 1 makes the first live item index 0. For example, with liveCount 5, position
        // 4 becomes index 3, and 3 % 3 == 0, so it has no left gap but keeps its top gap as the
        // start of row two.
        if(liveCount > 0 && position >= 1 && position <= liveCount) { //动态壁纸
            setDefaultOffsets(outRect, 3, position - 1);
        } else if (imgCount > 0 && liveCount > 0 && (position >= (liveCount + 3)) && (position <= count - 2)) { //有动态壁纸、有图片
            if (listNativeAd.getAdStyle() == EAdStyle.FULLLINE) {
                // The image block starts at liveCount + 3. With liveCount 5, position 8 becomes
                // imgPos 0.
                int imgPos = position - liveCount - 3;
                if (listNativeAd.isAdPos(imgPos, 2)) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    setImageOffsets(outRect, 2, imgPos - listNativeAd.frontAdNum(imgPos, 2));//含图片广告在分列布局中，不算里面
                }
            } else {
                setImageOffsets(outRect, 2, (position - liveCount - 3));
            }
        } else if(imgCount > 0 && liveCount == 0 && (position >= 0 && position <= count - 2)) {
            // 纯图片
            if (listNativeAd.getAdStyle() == EAdStyle.FULLLINE) {
                if (listNativeAd.isAdPos(position, 2)) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    setImageOffsets(outRect, 2, (position - listNativeAd.frontAdNum(position, 2)));//含图片广告在分列布局中，不算里面
                }
            } else {
                setImageOffsets(outRect, 2, position);
            }
        } else {
            // Everything else gets no offset, including position 0 when live wallpapers exist, the
            // two positions between the blocks, and the last position.
            outRect.set(0, 0, 0, 0);
        }
    }
}
