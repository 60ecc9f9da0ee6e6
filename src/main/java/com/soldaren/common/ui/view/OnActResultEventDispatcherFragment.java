/*
 * A fragment without a view that keeps pending result callbacks. It routes onActivityResult back
 * to the callback registered under each request code. The code is the low 16 bits of the
 * callback's hash code. Registering a callback whose code is already pending replaces the earlier
 * entry.
 */
package com.soldaren.common.ui.view;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.util.SparseArray;

public class OnActResultEventDispatcherFragment extends Fragment {
	public final static String TAG = OnActResultEventDispatcherFragment.class.getSimpleName();

	/**
	 * Keyed by request code, which is the low 16 bits of the callback's hash code.
	 */
	private SparseArray<ActResultRequest.OnActResultCallback> pendingCallbacks = new SparseArray<>();


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ActResultRequest.OnActResultCallback callback = pendingCallbacks.get(requestCode);
		// The entry is removed before the callback runs, so each callback fires at most once.
		// Results with unknown codes are ignored.
		pendingCallbacks.remove(requestCode);
		if (callback != null) {
			callback.onActResult(resultCode,data);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance survives configuration changes, which keeps pendingCallbacks alive
		// while the started activity is in front.
		setRetainInstance(true);
	}

	public void startForResult(Intent i, ActResultRequest.OnActResultCallback callback) {
		// For example, a hash of 0x12345678 gives request code 0x5678. The mask keeps the code
		// within the 16 bits a fragment may pass to startActivityForResult.
		pendingCallbacks.put(callback.hashCode() & 0xFFFF, callback);
		startActivityForResult(i, callback.hashCode() & 0xFFFF);
	}
}
