/*
 * Abstract full-size frame for the lock screen display area. The constructor adds the subclass's
 * content view filling the frame, and the hosting activity feeds a path through setPath and
 * forwards its lifecycle through the hooks.
 */
package com.soldaren.lockscreen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * 锁屏显示区域View基类，具体专用View必须继承该类
 *
 */

public abstract class BaseDisplayView extends FrameLayout {
    public BaseDisplayView(@NonNull Context context) {
        super(context);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // onCreateView runs inside the super constructor, so subclass fields with declared
        // initializers are reset after it returns.
        addView(onCreateView(context), layoutParams);
    }

    /**
     * 每个继承{@link BaseDisplayView}的类必须实现该方法，初始化View
     *
     * @param context 上下文
     * @return 被添加的View
     */
    protected abstract View onCreateView(Context context);

    public abstract void setPath(String path);

    protected abstract void onDestroy();

    protected abstract void onPause();

    protected abstract void onStop();

    protected abstract void onResume();
}
