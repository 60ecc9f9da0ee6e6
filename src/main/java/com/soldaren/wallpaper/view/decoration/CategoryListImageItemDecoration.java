/*
 * Sets the gaps between cells in a category list that shows a block of live wallpapers followed by
 * an image grid with an optional full-width ad row. Each call maps the view's adapter position to
 * a zero-based grid index for its section, using the live-wallpaper and image counts from the
 * adapter. It then gives the cell a left gap unless it starts a row and a top gap unless it is in
 * the first row. Right and bottom are always 0, so gaps appear only between cells and never at the
 * outer edges.
 */
package com.soldaren.wallpaper.view.decoration;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.soldaren.common.ad.EAdStyle;
import com.soldaren.wallpaper.ad.nativead.AbsNativeAd;
import com.soldaren.wallpaper.ad.nativead.ImageListNativeAd;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.ui.category.old.CategoryListV2Adapter;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 分类的图片间隔布局
 */

public class CategoryListImageItemDecoration extends RecyclerView.ItemDecoration{
    /**
     * These statics are read once, when the class loads, so later changes to the spacing values
     * are not picked up.
     */
    private static final int dipHorizontalSpacing = CommonUtils.dip2px(1);
    private static final int dipVerticalSpacing = CommonUtils.dip2px(1);
    private static final int imgHorizontalSpacing = App.getImgSpacing();
    private static final int imgVerticalSpacing = App.getImgSpacing();

    /**
     * This must match the span count of the grid, or the row and column arithmetic will put the
     * gaps in the wrong places.
     */
    private static final int numColumn = 3;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // The cast fails unless the RecyclerView's adapter is a CategoryListV2Adapter.
        CategoryListV2Adapter adapter = (CategoryListV2Adapter) parent.getAdapter();
        int curPos = parent.getChildLayoutPosition(view);
        int totalSize = adapter.getItemCount();
        int liveWallpaperSize = adapter.getCurLiveWallpaperSize();
        int imageSize = adapter.getCurImageSize();

        // A new ad helper is built on every call only to ask for the ad style and the ad
        // positions.
        AbsNativeAd nativeAd = new ImageListNativeAd("");

        // Live wallpapers occupy positions 1 to liveWallpaperSize, with position 0 left without
        // gaps, so curPos - 1 becomes the grid index.
        if (liveWallpaperSize > 0 && curPos >= 1 && curPos <= liveWallpaperSize) {
            // 动态壁纸分隔线
            setLiveWallpaperOffset(outRect,numColumn,curPos - 1);
        } else if (imageSize > 0 && liveWallpaperSize > 0 && curPos >= numColumn + liveWallpaperSize && curPos <= totalSize - 1){
            // 图片壁纸分隔线
            if (nativeAd.getAdStyle() == EAdStyle.FULLLINE) {
                // Images start numColumn positions after the last live wallpaper; e.g. with 5 live
                // wallpapers and 3 columns the first image is at position 8, so positions 6 and 7
                // fall through to zero offsets.
                int actualAdPos = curPos - liveWallpaperSize - numColumn;
                // 横幅广告
                if (nativeAd.isAdPos(actualAdPos, numColumn)) {
                    // A full-width ad row spans the whole width, so it gets no gaps.
                    outRect.set(0,0,0,0);
                } else {
                    // 计算广告下的图片位置
                    int frontAdNum = nativeAd.frontAdNum(actualAdPos, numColumn);
                    // Subtracting the ads that come earlier keeps the column arithmetic as if the
                    // ads were not in the list.
                    setImageOffset(outRect,numColumn, actualAdPos - frontAdNum);
                }
            } else {
                // Without full-line ads the images form a plain 3-column grid starting at index 0.
                setImageOffset(outRect,3,curPos - liveWallpaperSize - numColumn);
            }
        } else if (imageSize > 0 && liveWallpaperSize == 0 && curPos >= 0 && curPos <= totalSize - 1){
            // With no live-wallpaper block the image grid starts at position 0.
            if (nativeAd.getAdStyle() == EAdStyle.FULLLINE) {
                if (nativeAd.isAdPos(curPos, numColumn)) {
                    outRect.set(0,0,0,0);
                } else {
                    int frontAdNum = nativeAd.frontAdNum(curPos, numColumn);
                    setImageOffset(outRect,numColumn, curPos - frontAdNum);
                }
            } else {
                setImageOffset(outRect,3,curPos);
            }
        } else { // 其余位置不设间隔
            outRect.set(0,0,0,0);
        }
    }

    /**
     * With 3 columns, index 4 is in row 2 and column 2, so it gets top = verticalSpacing and left
     * = horizontalSpacing, while index 0 gets neither.
     */
    private void setLiveWallpaperOffset(Rect outRect, int column, int position) {
        int horizontalSpacing = dipHorizontalSpacing;
        int verticalSpacing = dipVerticalSpacing;
        // 第一行 top 无需设置间隔
        final int top = position <= column - 1 ? 0 : verticalSpacing;
        // 当前行的第一个左间隔为 0
        final int left = position % column == 0 ? 0 : horizontalSpacing;
        final int right = 0;
        final int bottom = 0;
        outRect.set(left, top, right, bottom);
    }

    /**
     * This uses the same rules as the live-wallpaper grid but with the app's image spacing instead
     * of a fixed 1dp.
     */
    private void setImageOffset(Rect outRect, int column, int position){
        final int horizontalSpacing = imgHorizontalSpacing;
        final int verticalSpacing = imgVerticalSpacing;
        // 第一行 top 无需设置间隔
        final int top = position <= column - 1 ? 0 : verticalSpacing;
        // 当前行的第一个左间隔为 0
        final int left = position % column == 0 ? 0 : horizontalSpacing;
        final int right = 0;
        final int bottom = 0;
        outRect.set(left, top, right, bottom);
    }
}
