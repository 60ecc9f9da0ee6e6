/*
 * Binds a list of category names in which one row at a time is highlighted, and reports taps on
 * other rows to a registered listener. The highlighted row is held as an index in selectPos; a tap
 * in handleItemClick or a call to setSelectPos changes it and then rebinds every row, so each
 * row's look is recomputed from that index. A bind carrying the select-status payload leaves the
 * row as it is, and any other bind goes through the base adapter.
 */
package com.soldaren.wallpaper.ui.category.adapter;

import android.app.Activity;
import android.text.TextPaint;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.CategoryClassList;
import com.soldaren.wallpaper.model.category.CategoryClassData;

import java.util.List;

/**
 * 描述：分类列表适配器
 */

public class CategoryClassAdapter extends CommonAdapter<CategoryClassData> {

    /**
     * 更新选中状态
     */
    private static final String PAYLOAD_SELECT_STATUS = "payloads_select_status";

    /**
     * Index of the highlighted row; as an int field it starts at 0, so the first row is
     * highlighted until something else is chosen.
     */
    private int selectPos;
    private CallBack callBack;

    public CategoryClassAdapter(Activity activity, CategoryClassList list) {
        super(activity, list, R.layout.wallpaperdd_item_category_classes);
    }

    /**
     * Tapping the row that is already highlighted does nothing and fires no callback. For example,
     * if selectPos is 2 and row 5 is tapped, selectPos becomes 5, all rows rebind and
     * onClickItem(5) is called; tapping row 5 again then changes nothing.
     */
    private void handleItemClick(int position, View view) {
        if (selectPos != position) {
            selectPos = position;
            notifyDataSetChanged();
            if (callBack != null) {
                callBack.onClickItem(position);
            }
        }
    }

    public int getSelectPos() {
        return selectPos;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Unlike a tap, this never calls the callback, so choosing a row from code is not reported
     * back as a click.
     */
    public void setSelectPos(int pos) {
        selectPos = pos;

        notifyDataSetChanged();
    }

    /**
     * 里面涉及到payloads的，都是局部更新，增量处理过程中需要注意position的更新。
     */
    @Override
    protected void convert(ViewHolder holder, CategoryClassData item, int position,
                           List<Object> payloads) {
        // Only the first payload is checked, and the text is compared ignoring case.
        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null &&
                StringUtils.equalsIgnoreCase(payloads.get(0).toString(), PAYLOAD_SELECT_STATUS)) {
            // do nothing;
        } else {
            super.convert(holder, item, position, payloads);
        }
    }

    @Override
    protected void convert(ViewHolder holder, CategoryClassData item, int position) {
        RelativeLayout mainLayout = holder.getView(R.id.main_layout);
        TextView textView = holder.getView(R.id.name_tv);
        textView.setText(item.getName());

        // Both branches set the background, text colour, bold flag and selected state, because a
        // recycled row view keeps whatever the last bind left on it.
        if (selectPos == position) {
            mainLayout.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.wallpaperdd_category_classes_selected_selector));
            textView.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_theme_color));
            TextPaint paint = textView.getPaint();
            if (paint != null) {
                paint.setFakeBoldText(true);
            }
            holder.getConvertView().setSelected(true);
        } else {
            mainLayout.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.wallpaperdd_category_classes_normal_selector));
            textView.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_text_black_2_color));
            TextPaint paint = textView.getPaint();
            if (paint != null) {
                paint.setFakeBoldText(false);
            }
            holder.getConvertView().setSelected(false);
        }

        // The listener captures the position at bind time; the full rebind after each selection
        // change refreshes it.
        holder.getConvertView().setOnClickListener(v -> handleItemClick(position, v));
    }

    public interface CallBack {
        void onClickItem(int position);
    }
}
