/*
 * Runs a circle search either as plain browsing or, in select mode, as a picker that returns the
 * chosen circle to the caller. In select mode start uses startActivityForResult with REQUEST_CODE.
 * initView reads the mode before the base view setup. getSearchResultFragment uses the mode to log
 * a separate statistics event and, in select mode, to route item clicks to returnSelectedCircles.
 * Suggestions are turned off, and typed text is searched directly.
 */
package com.soldaren.wallpaper.ui.circles;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.ui.base.BaseSearchActivity;

/**
 * 描述：圈子搜索页面
 */
@StatisticsPage("圈子搜索")
public class CirclesSearchActivity extends BaseSearchActivity {
    public static final int REQUEST_CODE = 1000;
    public static final String KEY_SELECT_CIRCLES_DATA = "key_select_circles_data";
    private static final String KEY_SELECT_MODE = "key_select_mode";

    /**
     * Read in initView, ahead of super.initView.
     */
    private boolean selectMode = false;

    /**
     * Sends the circle back under KEY_SELECT_CIRCLES_DATA with RESULT_OK and closes the page. It
     * is reached only through the select-mode click listener.
     */
    private void returnSelectedCircles(CirclesData data) {
        Intent intent = new Intent();
        intent.putExtra(KEY_SELECT_CIRCLES_DATA, data);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public static void start(Activity activity, boolean selectMode) {
        Intent intent = new Intent(activity, CirclesSearchActivity.class);
        intent.putExtra(KEY_SELECT_MODE, selectMode);
        if (selectMode) {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void searchSuggest(String newText) {
        // Because suggestions are disabled, each suggestion text triggers a full search.
        search(newText);
    }

    @Override
    protected void searchSuggestRequest(HttpCallback<String> callback) {

    }

    @Override
    protected boolean isSearchSuggest() {
        return false;
    }

    @Override
    protected Fragment getSearchResultFragment(String keyword) {
        CirclesSearchListFragment fragment = CirclesSearchListFragment.newInstance(keyword);
        if (selectMode) {
            StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_UPLOAD_SELECT_TAG_SEARCH", keyword);
            // Setting the listener here, before the fragment is shown, also makes the fragment
            // choose its upload-selection adapter.
            fragment.setOnCirclesClickListener(this::returnSelectedCircles);
        } else {
            StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_ALL_CIRCLES_SEARCH", keyword);
        }
        return fragment;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            selectMode = intent.getBooleanExtra(KEY_SELECT_MODE, false);
        }
        super.initView();
    }
}
