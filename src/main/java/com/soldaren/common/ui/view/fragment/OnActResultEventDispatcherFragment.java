package com.soldaren.common.ui.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * @类描述: 加载一个没有任何UI的fragment，获得activity相关的事件回调。
 * 将activityResult变成事件来实现，不在activity中进行回调，而在这个fragment中实现，并总是返回启动activity的地方，不用在activity中做对应判断
 */

public class OnActResultEventDispatcherFragment extends Fragment {
    /**
     * fragment标签
     */
    public static final String TAG = OnActResultEventDispatcherFragment.class.getSimpleName();

    /**
     * 按requestCode保存的回调
     */
    private final SparseArray<ActivityResultRequest.Callback> callbacks = new SparseArray<>();

    /**
     * 执行系统回调操作
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The entry is removed before the callback runs, so each request code is answered at most
        // once. Results with no registered code are ignored.
        ActivityResultRequest.Callback callback = callbacks.get(requestCode);
        callbacks.remove(requestCode);
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so pending callbacks survive recreation of the
        // activity.
        setRetainInstance(true);
    }


    /**
     * 为了监听每个result callBack
     *
     * @param intent
     * @param requestCode
     * @param callback
     */
    public void startForResult(Intent intent, int requestCode, ActivityResultRequest.Callback callback) {
        // Non-positive codes are replaced by the low 16 bits of the callback's hashCode, so callback
        // must be non-null here. Reusing a code replaces the earlier callback.
        if (requestCode <= 0) {
            requestCode = callback.hashCode() & 0xFFFF;
        }
        callbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

}
