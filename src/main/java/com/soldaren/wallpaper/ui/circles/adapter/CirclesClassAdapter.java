/*
 * Renders a list of category entries in which one position, selectPos, is drawn highlighted and
 * every other row gets the normal style. The highlight uses a selected background, the theme text
 * color, fake-bold text and the item view's selected state. Taps do not move the highlight: a tap
 * on another row is only reported through CallBack, and the owner must call setSelectPos, which
 * rebinds every row.
 */
package com.soldaren.wallpaper.ui.circles.adapter;

import android.app.Activity;
import androidx.core.content.ContextCompat;
import android.text.TextPaint;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.CirclesClassList;
import com.soldaren.wallpaper.model.category.CategoryClassData;

import java.util.List;

/**
 * 类描述：圈子分类adapter，支持选中状态
 */
public class CirclesClassAdapter extends CommonAdapter<CategoryClassData> {

	/**
	 * Compared case-insensitively against the first payload in the four-argument convert; a match
	 * makes that partial update return without rebinding anything.
	 */
	private static final String selectStatusPayload = "payloads_select_status";

	private CallBack callBack;
	/**
	 * An int field defaults to 0, so the first row is highlighted until setSelectPos is called.
	 */
	private int selectPos;

	public CirclesClassAdapter(Activity activity, CirclesClassList listData) {
		super(activity, listData, R.layout.wallpaperdd_item_category_classes);
	}

	public int getSelectPos() {
		return selectPos;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	public void setSelectPos(int selectPos) {
		this.selectPos = selectPos;
		// A full refresh, so both the previously highlighted row and the new one are rebound
		// through the three-argument convert.
		notifyDataSetChanged();
	}

	@Override
	protected void convert(ViewHolder holder, CategoryClassData classData, int position, List<Object> payloads) {
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null &&
				StringUtils.equalsIgnoreCase(payloads.get(0).toString(), selectStatusPayload)) {
			return;
		}
		super.convert(holder, classData, position, payloads);
	}

	@Override
	protected void convert(ViewHolder holder, CategoryClassData classData, int position) {
		RelativeLayout mainLayout = holder.getView(R.id.main_layout);
		TextView nameTv = holder.getView(R.id.name_tv);
		nameTv.setText(classData.getName());

		if (selectPos == position) {
			// 选中
			mainLayout.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.wallpaperdd_category_classes_selected_selector));
			nameTv.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_theme_color));
			TextPaint paint = nameTv.getPaint();
			if (paint != null) {
				paint.setFakeBoldText(true);
			}
			holder.getConvertView().setSelected(true);
		} else {
			mainLayout.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.wallpaperdd_category_classes_normal_selector));
			nameTv.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_text_black_2_color));
			// Bold has to be cleared here because item views are reused; without this, a recycled
			// row that was once selected would stay bold.
			TextPaint paint = nameTv.getPaint();
			if (paint != null) {
				paint.setFakeBoldText(false);
			}
			holder.getConvertView().setSelected(false);
		}

		holder.getConvertView().setOnClickListener(v -> {
			// Tapping the row that is already selected does nothing. With selectPos 2, tapping row
			// 5 calls onClickItem(5), but the highlight stays on row 2 until the owner calls
			// setSelectPos(5).
			if (selectPos != position) {
				if (callBack != null) {
					callBack.onClickItem(position);
				}
			}
		});
	}


	public interface CallBack {
		void onClickItem(int position);
	}
}
