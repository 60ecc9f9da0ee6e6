/*
 * Builds the message-tab header views and colours their titles. getPageTabView inflates one view
 * per page and titles it from the fragment data list. It also keeps each view in tabViews, which
 * showDotView later uses to toggle a dot by position. updateTabStyles gives the selected tab the
 * theme colour and every other tab gray.
 */
package com.soldaren.wallpaper.adapter;

import android.content.Context;
import android.graphics.Color;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.ui.adapter.TabAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class UserMessageTabAdapter extends TabAdapter implements PagerSlidingTabStrip.CustomTabProvider {
    /**
     * Tab views kept in page order, filled only by getPageTabView; showDotView depends on this
     * list.
     */
    private List<View> tabViews;
    private Context context;

    public UserMessageTabAdapter(Context context, FragmentManager fm, List<TabFragmentData> data) {
        super(fm, data);
        this.context = context;
        tabViews = new ArrayList<>();

    }

    @Override
    public View getPageTabView(int index) {
        View tabView = View.inflate(context, R.layout.wallpaperdd_item_usermessage_tab, null);
        TabFragmentData tabFragmentData = mTabFragmentDataList.get(index);

        TextView titleTv = tabView.findViewById(R.id.title_tv);
        titleTv.setText(tabFragmentData.getName());

        // List.add(index, …) inserts, so tabs must be requested with index no greater than the
        // current list size, starting from 0.
        tabViews.add(index, tabView);
        return tabView;
    }

    public void showDotView(int position, boolean isShow) {
        // Positions whose tab has not been inflated yet are ignored instead of failing.
        if (position < tabViews.size()) {
            View tabView = tabViews.get(position);
            if (tabView != null) {
                View dotView = tabView.findViewById(R.id.dot_view);
                dotView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void updateTabStyles(int index, View view, int mCurrentPosition, float positionOffset) {
        TextView titleTv = view.findViewById(R.id.title_tv);
        // Views without a title_tv are left unstyled.
        if (titleTv == null) {
            return;
        }

        if (mCurrentPosition == index) {
            titleTv.setTextColor(ContextCompat.getColor(context, R.color.wallpaperdd_theme_color));
        } else {
            titleTv.setTextColor(Color.GRAY);
        }
    }
}
