/*
 * Keeps the main screen's tab index, starting at 1, and its tab data list across configuration
 * changes. When the view model is cleared, it empties the list, reports the kill to the statistics
 * helper, and then ends the app's own process.
 */
package com.soldaren.wallpaper.ui.main;

import android.app.Application;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.wallpaper.model.TabFragmentData;

import java.util.List;

public class MainViewModel extends AndroidViewModel {
    int tabIndex = 1;
    List<TabFragmentData> tabFragmentDataList = null;

    public MainViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (tabFragmentDataList != null) {
            tabFragmentDataList.clear();
            tabFragmentDataList = null;
        }
        StatisticsHelper.onKillProcess(BaseApplication.getContext());
        // This ends the whole app process, so anything placed after it in onCleared would not run.
        Process.killProcess(Process.myPid());
    }
}
