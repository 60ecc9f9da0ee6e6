/*
 * Lifecycle-aware ViewModel with no state yet; the constructor and onCleared only call the
 * AndroidViewModel versions.
 */
package com.soldaren.template.ui.aetemp;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public class VideoEditViewModel extends AndroidViewModel {
    public VideoEditViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
