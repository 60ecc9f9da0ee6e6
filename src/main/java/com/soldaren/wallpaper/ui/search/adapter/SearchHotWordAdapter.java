/*
 * Renders the ranked hot search words, showing each word next to its 1-based rank. Both text
 * colours are chosen from the row position, so the top three rows look different from the rest.
 */
package com.soldaren.wallpaper.ui.search.adapter;

import android.app.Activity;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.SearchHotwordList;

public class SearchHotWordAdapter extends CommonAdapter<String> {

    public SearchHotWordAdapter(Activity context, SearchHotwordList list) {
        super(context, list, R.layout.wallpaperdd_item_searchhotword_bottom);
    }

    @Override
    protected void convert(ViewHolder viewHolder, String hotWord, int position) {
        viewHolder.setText(R.id.keyword_tv, hotWord);
        // Positions are 0-based, so position 0 shows rank "1".
        viewHolder.setText(R.id.position_tv, String.valueOf(position + 1));
        viewHolder.setTextColor(R.id.keyword_tv, getKeywordColor(position));
        viewHolder.setTextColor(R.id.position_tv, getPositionColor(position));
    }

    @ColorInt
    private int getKeywordColor(int position) {
        // Positions 0, 1 and 2 use text colour black_1 for the keyword; position 3 onward uses
        // black_2.
        if (position <= 2) {
            return ContextCompat.getColor(mActivity, R.color.common_text_black_1_color);
        } else {
            return ContextCompat.getColor(mActivity, R.color.common_text_black_2_color);
        }
    }

    @ColorInt
    private int getPositionColor(int position) {
        // Each of the first three ranks gets its own fixed RGB colour built in code rather than a
        // resource; any later row, e.g. position 5 shown as rank 6, uses the shared black_3
        // colour.
        if (position == 0) {
            return Color.rgb(255, 189, 31);
        } else if (position == 1) {
            return Color.rgb(172, 183, 190);
        } else if (position == 2) {
            return Color.rgb(221, 128, 102);
        } else {
            return ContextCompat.getColor(mActivity, R.color.common_text_black_3_color);
        }
    }
}
