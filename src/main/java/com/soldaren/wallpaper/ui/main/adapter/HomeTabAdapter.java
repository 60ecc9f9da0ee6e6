/*
 * Supplies the custom tab views for a PagerSlidingTabStrip and restyles them while the pager
 * scrolls. Each tab's title color and size fade between a gray normal state and a larger, colored
 * selected state. getPageTabView inflates one tab layout per position and fills its title from the
 * list entry. updateTabStyles is then called with the current page and scroll offset, and decides
 * for each tab which way to blend. Both blend helpers share one linear formula: start + (end -
 * start) * offset.
 */
package com.soldaren.wallpaper.ui.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.soldaren.common.ui.adapter.SimpleTabData;
import com.soldaren.common.ui.adapter.TabAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.List;

public class HomeTabAdapter extends TabAdapter implements PagerSlidingTabStrip.CustomTabProvider {
	private final static String TAG = "HomeTabAdapter";
	private Context context;
	public static final int NORMAL_TEXTCOLOR = Color.GRAY;
	public static final int SELECT_TEXTCOLOR = 0xFFFF6C2B;

	/**
	 * Both sizes come from CommonUtils.dip2px and are computed once, when the class loads;
	 * updateTabStyles passes them with COMPLEX_UNIT_PX, so they are used as pixel sizes.
	 */
	public static final int NORMAL_TEXTSIZE = CommonUtils.dip2px(14);
	public static final int SELECT_TEXTSIZE = CommonUtils.dip2px(17);

	public HomeTabAdapter(Context context, FragmentManager fm, List<? extends TabFragmentData> tabFragmentData) {
		super(fm, tabFragmentData);
		this.context = context;
	}

	@Override
	public View getPageTabView(int position) {
		View view = View.inflate(context, R.layout.wallpaperdd_item_home_tab, null);
		// The entry at position must be a SimpleTabData, or this cast throws ClassCastException.
		SimpleTabData data = (SimpleTabData)mTabFragmentDataList.get(position);
		TextView nameTv = view.findViewById(R.id.title_tv);
		nameTv.setText(data.getName());
		return view;
	}

	/**
	 * When isnormal is true, the size goes from normal to selected as positionOffset runs from 0
	 * to 1; when it is false, it goes the other way. For example, a normal tab at offset 0.5 gets
	 * NORMAL_TEXTSIZE plus half the gap to SELECT_TEXTSIZE.
	 */
	private float blendTextSize(boolean isnormal, float positionOffset) {
		float startSize;
		float endSize;

		if (isnormal) {
			startSize = NORMAL_TEXTSIZE;
			endSize = SELECT_TEXTSIZE;
		} else {
			startSize = SELECT_TEXTSIZE;
			endSize = NORMAL_TEXTSIZE;
		}

		return  startSize + (endSize - startSize) * positionOffset;
	}

	private int blendTextColor(boolean isnormal, float positionOffset) {
		int startR, startG, startB;
		int endR, endG, endB;

		if (isnormal) {
			startR = Color.red(NORMAL_TEXTCOLOR);
			startG = Color.green(NORMAL_TEXTCOLOR);
			startB = Color.blue(NORMAL_TEXTCOLOR);
			endR = Color.red(SELECT_TEXTCOLOR);
			endG = Color.green(SELECT_TEXTCOLOR);
			endB = Color.blue(SELECT_TEXTCOLOR);
		} else {
			startR = Color.red(SELECT_TEXTCOLOR);
			startG = Color.green(SELECT_TEXTCOLOR);
			startB = Color.blue(SELECT_TEXTCOLOR);
			endR = Color.red(NORMAL_TEXTCOLOR);
			endG = Color.green(NORMAL_TEXTCOLOR);
			endB = Color.blue(NORMAL_TEXTCOLOR);
		}

		// Each channel is interpolated on its own and truncated by the int cast; start 100, end
		// 200 and offset 0.25 give 125. Color.rgb makes the result fully opaque.
		int r = (int) (startR + (endR - startR) * positionOffset);
		int g = (int) (startG + (endG - startG) * positionOffset);
		int b = (int) (startB + (endB - startB) * positionOffset);

		return Color.rgb(r, g, b);
	}

	@Override
	public void updateTabStyles(int position, View tabView, int currPosition, float positionOffset) {
		TextView nameTv = tabView.findViewById(R.id.title_tv);

		// A negative offset means the page is moving toward the left neighbour. That neighbour
		// blends toward the selected style by the offset's magnitude.
		if ((positionOffset < 0) && (position == (currPosition - 1))) {
			nameTv.setTextColor(blendTextColor(true, -positionOffset));
			nameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, blendTextSize(true, -positionOffset));
		} else if (position == currPosition) {
			nameTv.setTextColor(blendTextColor(false, Math.abs(positionOffset)));
			nameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, blendTextSize(false, Math.abs(positionOffset)));
		} else if ((positionOffset > 0) && (position == (currPosition + 1))) {
			nameTv.setTextColor(blendTextColor(true, positionOffset));
			nameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, blendTextSize(true, positionOffset));
		} else {
			nameTv.setTextColor(NORMAL_TEXTCOLOR);
			nameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, NORMAL_TEXTSIZE);
		}
	}
}
