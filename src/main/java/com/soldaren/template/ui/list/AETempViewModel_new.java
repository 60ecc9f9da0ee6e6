/*
 * Holds the template list for the fragment in a MutableLiveData, which other classes only see
 * through the read-only LiveData getter; the list stays null until a value is set.
 */
package com.soldaren.template.ui.list;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.soldaren.template.model.AETempData;

import java.util.List;

public class AETempViewModel_new extends AndroidViewModel {
	private MutableLiveData<List<AETempData>> aeTempLiveData = new MutableLiveData<>();
	public AETempViewModel_new(@NonNull Application application) {
		super(application);
	}

	LiveData<List<AETempData>> getAeTempLiveData(){
		return aeTempLiveData;
	}
	void refreshList(){
		// getValue returns null until a value has been posted or set.
		List<AETempData> oldData=aeTempLiveData.getValue();
	}
}
