/*
 * Holds the search screen's current and previous keyword and a keywordChanged flag for code in
 * this package. When the ViewModel is cleared, it drops both keywords and stops the ringtone
 * service through RingtoneComponent.
 */
package com.soldaren.wallpaper.ui.search;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.melnodex.componentbase.ringtone.RingtoneComponent;

public class SearchViewModel extends AndroidViewModel {

    String keyword;   // 当前的关键词
    String lastKeyword;  // 上一次的关键词

    boolean keywordChanged = false;

    public SearchViewModel(@NonNull Application application) {
        super(application);
    }

    void stopRingtoneService() {
        RingtoneComponent.Ins.service().serviceStop();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        keyword = null;
        lastKeyword = null;
        stopRingtoneService();
    }
}
