/*
 * Holds coin center screen state: single-delivery events for the tab list and the selected tab id,
 * plus the toolbar height and status bar mode that the activity's app bar listener reads and
 * writes.
 */
package com.soldaren.wallpaper.ui.coin;

import android.app.Application;
import androidx.lifecycle.MutableLiveData;
import androidx.annotation.NonNull;

import com.soldaren.common.ui.adapter.SimpleTabData;
import com.soldaren.common.ui.base.BaseViewModel;
import com.soldaren.common.ui.base.SingleLiveEvent;

import java.util.List;

public class CoinCenterViewModel extends BaseViewModel {
	private SingleLiveEvent<List<SimpleTabData>> tabLiveEvent;
	int toolbarHeight;
	boolean statusBarLight = false;
	private SingleLiveEvent<Integer> selectTabLiveEvent;
	public CoinCenterViewModel(@NonNull Application application) {
		super(application);
	}
	public MutableLiveData<Integer> getSelectTabLiveData(){
		// Created on first use; both getters expose the event as MutableLiveData, so callers can
		// post to it.
		if(selectTabLiveEvent == null){
			selectTabLiveEvent = new SingleLiveEvent<>();
		}
		return selectTabLiveEvent;
	}

	public MutableLiveData<List<SimpleTabData>> getTabLiveData(){
		if(tabLiveEvent == null){
			tabLiveEvent = new SingleLiveEvent<>();
		}
		return tabLiveEvent;
	}
}
