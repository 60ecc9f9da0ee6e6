/*
 * Starts an activity and hands its result to a callback instead of going through the caller's
 * onActivityResult. The constructor attaches a headless dispatcher fragment to the activity, or
 * reuses the one already added under its tag. startForResult forwards each request to that
 * fragment, so all requests on one activity share one instance.
 */
package com.soldaren.common.ui.view;

import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class ActResultRequest {

	private OnActResultEventDispatcherFragment fragment;


	public ActResultRequest(FragmentActivity activity) {
		this.fragment = getOrCreateFragment(activity);
	}


	private OnActResultEventDispatcherFragment getOrCreateFragment(FragmentActivity activity) {

		FragmentManager fm = activity.getSupportFragmentManager();
		OnActResultEventDispatcherFragment fragment = findFragment(fm);
		if (fragment == null) {
			fragment = new OnActResultEventDispatcherFragment();
			fm.beginTransaction()
					.add(fragment, OnActResultEventDispatcherFragment.TAG)
					.commitAllowingStateLoss();
			// Running the add at once attaches the fragment right away. startForResult can then
			// call startActivityForResult on it straight after construction.
			fm.executePendingTransactions();
		}
		return fragment;
	}

	public void startForResult(Intent intent, OnActResultCallback callback) {
		fragment.startForResult(intent,callback);
	}

	private OnActResultEventDispatcherFragment findFragment(FragmentManager fm) {
		return (OnActResultEventDispatcherFragment) fm.findFragmentByTag(OnActResultEventDispatcherFragment.TAG);
	}

	interface OnActResultCallback {
		void onActResult(int resultCode,Intent data);
	}
}
