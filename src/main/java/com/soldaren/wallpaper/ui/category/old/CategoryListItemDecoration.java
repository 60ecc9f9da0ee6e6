/*
 * Sets the gaps around items in a three-column grid fed by CategoryListV2Adapter, whose items are
 * a block of live wallpapers followed by images mixed with native ads. Each position is mapped to
 * an index among real items by removing the leading slots and any preceding ads, and setItemOffset
 * turns that index into a column and spreads the horizontal spacing so that each column gives up
 * the same total width.
 */
package com.soldaren.wallpaper.ui.category.old;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.soldaren.wallpaper.ad.nativead.AbsNativeAd;
import com.soldaren.wallpaper.ad.nativead.ImageListNativeAd;

public class CategoryListItemDecoration extends RecyclerView.ItemDecoration {
	private float horizontalSpacing;
	private float verticalSpacing;

	public CategoryListItemDecoration(float horizontalSpacing, float verticalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
		this.verticalSpacing = verticalSpacing;
	}
	
    @Override  
    public void getItemOffsets(Rect outRect, View view, RecyclerView  parent, RecyclerView.State state) {       
        super.getItemOffsets(outRect, view, parent, state);   
   	  
        CategoryListV2Adapter tempAdapter= (CategoryListV2Adapter)parent.getAdapter();
        int position = parent.getChildLayoutPosition(view);
        
    	int itemCount = tempAdapter.getItemCount();
    	int liveWallpaperNum = tempAdapter.getCurLiveWallpaperSize();
    	int imageNum = tempAdapter.getCurImageSize();

    	AbsNativeAd nativeAd = new ImageListNativeAd("");
		int columnNumsForNativeAd = 3;

    	//动态壁纸区域
		if (liveWallpaperNum > 0 && (position >= 1  && position <= liveWallpaperNum)) {
			// Live wallpapers sit at positions 1 to liveWallpaperNum; with 6 of them, positions 1
			// to 6 become 0 to 5, in columns 0, 1, 2, 0, 1, 2.
			int pos = position - 1;
			setItemOffset(outRect, columnNumsForNativeAd, pos);
		} else if (imageNum > 0 && liveWallpaperNum>0 && (position >= liveWallpaperNum + columnNumsForNativeAd && position <= (itemCount -1))){
			//既有动态壁纸又有静态颗粒数据
			int pos = position - liveWallpaperNum - columnNumsForNativeAd;

			if (nativeAd.isAdPos(pos, columnNumsForNativeAd)) {           	//广告位不留间距
				outRect.set(0,0,0,0);
				return;
			}

			// Ads before this slot are subtracted, so columns count only real items.
			pos = pos - nativeAd.frontAdNum(pos, columnNumsForNativeAd);
			setItemOffset(outRect, columnNumsForNativeAd, pos);
		} else if (imageNum > 0 && liveWallpaperNum == 0 && (position >= 0 && position <= (itemCount -1))){
			//只有静态颗粒
			if (nativeAd.isAdPos(position, columnNumsForNativeAd)) {

				outRect.set(0,0,0,0);
				return;
			}
			int pos = position - nativeAd.frontAdNum(position, columnNumsForNativeAd);
			setItemOffset(outRect, columnNumsForNativeAd, pos);
		} else {
			// When live wallpapers exist, position 0 and positions liveWallpaperNum+1 and
			// liveWallpaperNum+2 end up here with zero offsets.
			outRect.set(0,0,0,0);
		}
    }

    /**
     * 设置每个item四边距离
     * @param outRect
     * @param columnNums 列数
     * @param pos 非广告类型数据的位置
     */
    private void setItemOffset(Rect outRect, int columnNums, int pos) {
		int left = 0;
		int right = 0;
		int top = Math.round(verticalSpacing);
		if (columnNums > 2) {
			// With horizontalSpacing 9 and verticalSpacing 6, left is 6, right is 3 and top is 6.
			left = Math.round((2.0f * horizontalSpacing) / 3.0f);
			right = Math.round(horizontalSpacing / 3.0f);
		} else {
			left = Math.round(verticalSpacing / 2.0f);
			right = Math.round(verticalSpacing / 2.0f);
		}
		int col = pos % columnNums;

		if (col == 0) {
			// Rect.set takes left, top, right, bottom, so the first column gets the larger value
			// on its right edge and the value named top lands at the bottom; with the numbers
			// above, three columns give 0+6, 3+3 and 6+0, equal totals.
			outRect.set(0, 0, left, top);
		} else if (col == columnNums - 1) {
			outRect.set(left, 0, 0, top);
		} else {
			outRect.set(right, 0, right, top);
		}
	}
}
