package com.soldaren.ui.utils;

import androidx.fragment.app.FragmentActivity;

import com.soldaren.common.statistics.StatisticsHelper;

/**
 * Base of the ringtone module's fragment screens: page statistics on resume and pause.
 */
public class BaseFragmentActivity extends FragmentActivity {
    @Override
    protected void onResume() {
        super.onResume();
        StatisticsHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsHelper.onPause(this);
    }
}
