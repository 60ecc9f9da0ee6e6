/*
 * Shows search suggestions and tints the typed input with the theme colour where it appears inside
 * a suggestion. setSearchInput only stores the text, so rows pick up a new input the next time
 * they are bound.
 */
package com.soldaren.wallpaper.ui.search.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.wallpaper.R;

import java.util.List;

public class SearchSuggestAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private String searchInput;

    public SearchSuggestAdapter(@Nullable List<String> data) {
        super(R.layout.wallpaperdd_item_search_suggest, data);
    }

    public void setSearchInput(String input) {
        this.searchInput = input;
    }

    @Override
    protected void convert(BaseViewHolder helper, String suggest) {
        // A null suggestion, empty or null input, or a suggestion without the input all fall
        // through to plain text.
        if (suggest != null && !TextUtils.isEmpty(searchInput) && suggest.contains(searchInput)) {
            Spannable spannable = new SpannableString(suggest);
            // indexOf finds only the first match: for input "ab" in "abab", only indices 0 to 2
            // are coloured.
            int start = suggest.indexOf(searchInput);
            int end = start + searchInput.length();
            // If setting the span throws, the trace is printed and the spannable is still shown,
            // without the colour.
            try {
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.common_theme_color)),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            helper.setText(R.id.search_suggest_tv, spannable);
        } else {
            helper.setText(R.id.search_suggest_tv, suggest);
        }
    }
}
