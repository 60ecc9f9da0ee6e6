/*
 * Lets a caller start an activity and receive its result in a callback instead of in its own
 * activity. The constructor finds the activity's OnActResultEventDispatcherFragment by its tag, or
 * adds a new one, and both startForResult calls pass through to it.
 */
package com.soldaren.common.ui.view.fragment;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * 调用后，会添加一个透明的fragment，实现在fragment中处理onActivityResult
 */
public class ActivityResultRequest {
    /**
     * Shared by every request made on the same activity, because lookup is by a fixed tag.
     */
    private OnActResultEventDispatcherFragment dispatcherFragment = null;

    /**
     * 用法：
     * new ActivityResultRequest(activity).startForResult(intent,callback)
     *
     * @param activity
     */
    public ActivityResultRequest(FragmentActivity activity) {
        dispatcherFragment = getOrCreateDispatcherFragment(activity);
    }

    private OnActResultEventDispatcherFragment findDispatcherFragment(FragmentManager fragmentManager) {
        return (OnActResultEventDispatcherFragment) fragmentManager.findFragmentByTag(OnActResultEventDispatcherFragment.TAG);
    }

    private OnActResultEventDispatcherFragment getOrCreateDispatcherFragment(FragmentActivity fragmentActivity) {
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        OnActResultEventDispatcherFragment fragment = findDispatcherFragment(fragmentManager);
        // The add is committed even after state is saved, and pending transactions are run right
        // away so the fragment is attached before startForResult uses it.
        if (fragment == null) {
            fragment = new OnActResultEventDispatcherFragment();
            fragmentManager.beginTransaction().add(fragment, OnActResultEventDispatcherFragment.TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    /**
     * 启动activity 并获取回调
     * @param intent
     * @param callback
     */
    public void startForResult(Intent intent, Callback callback) {
        // Passing -1 makes the dispatcher fragment derive the request code from the callback's
        // hashCode.
        dispatcherFragment.startForResult(intent, -1, callback);
    }

    /**
     * 启动activity 并获取回调
     *
     * @param intent
     * @param requestCode
     * @param callback
     */
    public void startForResult(Intent intent, int requestCode, Callback callback) {
        dispatcherFragment.startForResult(intent, requestCode, callback);
    }


    public interface Callback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
