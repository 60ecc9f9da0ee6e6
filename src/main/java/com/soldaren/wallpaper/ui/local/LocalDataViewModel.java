/*
 * Keeps the chosen folder path and picker options through configuration changes, and drops both
 * when the ViewModel is cleared.
 */
package com.soldaren.wallpaper.ui.local;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public class LocalDataViewModel extends AndroidViewModel {
	String folderPath;
	LocalDataOption option;

	public LocalDataViewModel(@NonNull Application application) {
		super(application);
	}

	@Override
	protected void onCleared() {
		super.onCleared();
		folderPath = null;
		option = null;
	}
}
