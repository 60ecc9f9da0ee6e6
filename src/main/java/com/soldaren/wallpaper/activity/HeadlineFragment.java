package com.soldaren.wallpaper.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.wallpaper.R;
import com.soldaren.common.ui.adapter.TabAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.kernel.Logger;
import com.soldaren.wallpaper.utils.AppSettings;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.ui.view.PagerSlidingTabStrip;

import java.util.ArrayList;

public class HeadlineFragment extends WallpaperBaseFragment {
    public static final int DEFAULT_TAB = 0;

    private View rootView;
    private PagerSlidingTabStrip tabStrip;
    private FixViewPager viewPager;
    private View tabUnderLine;

    private ArrayList<TabFragmentData> tabs;
    private TabAdapter adapter;

    public static HeadlineFragment newInstance() {
        Bundle bundle = new Bundle();
        HeadlineFragment fragment = new HeadlineFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabs = new ArrayList<>();
        // If either setting is missing or not a list, the outer catch logs it and tabs stays
        // empty.
        try {
            ArrayList<String> url = (ArrayList<String>) AppSettings.getInstance().getValue("baidu_feeds_url");
            ArrayList<String> title = (ArrayList<String>) AppSettings.getInstance().getValue("baidu_feeds_title");
            // The url list sets the tab count. When title is shorter, title.get(i) throws and the
            // inner catch skips only that tab.
            for (int i = 0; i < url.size(); i++) {
                try {
                    // Every tab gets the id DEFAULT_TAB, so ids do not tell these tabs apart.
                    tabs.add(new TabFragmentData(DEFAULT_TAB, title.get(i),
                            HtmlFragment.newInstance(url.get(i))));
                } catch (Exception e) {
                    Logger.error(TAG, "onCreate: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "onCreate: " + e.getMessage());
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wallpaperdd_fragment_headline, container, false);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tab_view);
        viewPager = (FixViewPager) rootView.findViewById(R.id.pager_vp);
        tabUnderLine = rootView.findViewById(R.id.tab_under_line_view);

        // With exactly one tab, the strip and underline are hidden. With zero tabs they stay
        // visible over an empty pager.
        if (tabs.size() == 1) {
            tabStrip.setVisibility(View.GONE);
            tabUnderLine.setVisibility(View.GONE);
        }
        adapter = new TabAdapter(getChildFragmentManager(), tabs);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        tabStrip.setShouldExpand(true);
        tabStrip.setViewPager(viewPager);

        return rootView;
    }
}
