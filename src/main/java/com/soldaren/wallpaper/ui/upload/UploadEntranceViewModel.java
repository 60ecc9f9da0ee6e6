/*
 * Holds the needOpenSelector flag, true by default, in a view model so it survives configuration
 * changes.
 */
package com.soldaren.wallpaper.ui.upload;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public class UploadEntranceViewModel extends AndroidViewModel {
    boolean needOpenSelector = true;

    public UploadEntranceViewModel(@NonNull Application application) {
        super(application);
    }
}
