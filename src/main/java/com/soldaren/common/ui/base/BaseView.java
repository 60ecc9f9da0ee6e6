/*
 * Abstract FrameLayout that inflates a subclass layout into itself and toggles between VISIBLE and
 * GONE as an in-window overlay. The three-argument constructor inflates getLayoutId(), then calls
 * initView() and initListener(), so subclasses find their child views already attached when those
 * hooks run. show() and dismiss() each change the visibility, attach an enter or exit animation
 * when a subclass supplies a resource id, and then notify the matching listener. Both return early
 * when the view is already in the target state, so a listener fires only on a real change.
 */
package com.soldaren.common.ui.base;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.soldaren.common.utils.ActivityUtils;

public abstract class BaseView extends FrameLayout {

    protected OnDismissListener mOnDismissListener;

    protected OnShowListener mOnShowListener;

    public BaseView(@NonNull Context context) {
        this(context, null);
    }

    public BaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so each instance inflates and initializes once.
     * Subclass fields with initializers are not yet assigned while initView() and initListener()
     * run from this constructor.
     */
    public BaseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, getLayoutId(), this);
        initView();
        initListener();
    }

    protected abstract int getLayoutId();

    protected abstract void initListener();

    protected abstract void initView();

    /**
     * The default of 0, or any non-positive id, skips the exit animation, since dismiss() only
     * loads ids greater than 0.
     */
    protected int getDismissAnimation() {
        return 0;
    }

    protected Activity getActivity() {
        return ActivityUtils.getActivityByContext(getContext());
    }

    protected FragmentActivity getFragmentActivity() {
        return ActivityUtils.getFragmentActivityByContext(getContext());
    }

    protected int getShowAnimation() {
        return 0;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    public void setOnShowListener(OnShowListener onShowListener) {
        mOnShowListener = onShowListener;
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        setVisibility(VISIBLE);
        if (getShowAnimation() > 0) {
            setAnimation(AnimationUtils.loadAnimation(getContext(), getShowAnimation()));
        }
        if (mOnShowListener != null) {
            mOnShowListener.onShow();
        }
    }

    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        setVisibility(GONE);
        if (getDismissAnimation() > 0) {
            setAnimation(AnimationUtils.loadAnimation(getContext(), getDismissAnimation()));
        }
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnShowListener {
        void onShow();
    }
}
