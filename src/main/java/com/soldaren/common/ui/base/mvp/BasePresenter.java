/*
 * Presenter base that holds its view only through a weak reference, so the presenter does not keep
 * the view alive. The lifecycle hooks are empty defaults. onDestroy clears and drops the
 * reference, after which getView always returns null.
 */
package com.soldaren.common.ui.base.mvp;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<V extends IView> implements IPresenter {
    private WeakReference<V> viewRef;

    public BasePresenter(V view) {
        viewRef = new WeakReference<>(view);
    }

    protected V getView() {
        if (viewRef != null && viewRef.get() != null) {
            return viewRef.get();
        }

        return null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }
}
