/*
 * Builds a fragment from a layout resource and loads its data once per created view. onCreateView
 * inflates getLayoutId, onViewCreated calls initView and marks the view ready, and tryLoadData is
 * attempted from onActivityCreated and from every visibility-hint change. In lazy mode loading
 * waits until the fragment is visible to the user, optionally skipping the first visible chance;
 * otherwise it happens in onActivityCreated. onDestroyView clears the flags, so a recreated view
 * loads again; the hidden state is also saved and reapplied across recreation.
 */
package com.soldaren.common.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Objects;

/**
 * Lazy Fragment
 *
 */
public abstract class BaseLazyFragment extends BaseFragment {

    /**
     * Bundle key for the hidden flag written in onSaveInstanceState and read in onCreate.
     */
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
    protected LayoutInflater mInflater;
    protected View mRootView;
    /**
     * UI 是否创建
     */
    protected boolean isViewCreated;
    /**
     * 该Fragment是否对用户可见
     */
    protected boolean isVisibleToUser;
    /**
     * 数据是否已加载
     */
    protected boolean isDataLoaded;

    /**
     * 为true时，懒加载模式下跳过首次可见时的数据加载；onActivityCreated之后重置为false
     */
    protected boolean skipFirstVisible;

    /**
     * 获取布局资源id
     * @return 布局资源id
     */
    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * 初始化数据(如解析arguments等)
     * @param arguments arguments
     */
    protected void parseBundleData(Bundle arguments) {
    }

    /**
     * 初始化View<br>
     * 可使用{@link #createViewModel(Fragment, Class)}获取ViewModel<br>
     * 可使用{@link #createViewModel(FragmentActivity, Class)}获取宿主Activity中的ViewModel
     * @param savedInstanceState savedInstanceState
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * 是否为(开始)可见时才加载数据<br>
     * true表示为该模式，该方法为false时为Fragment的onActivityCreated方法加载数据(一启动就加载)
     * @return true for 该模式(开始)可见时才加载数据
     */
    protected abstract boolean isLazyLoadData();

    /**
     * 加载数据
     */
    protected abstract void loadData();

    /**
     * isDataLoaded is set before loadData, so a re-entrant call cannot load twice. Lazy example:
     * view ready and hint false gives no load; a later setUserVisibleHint(true) loads once.
     */
    private void tryLoadData() {
        if (isViewCreated && !isDataLoaded) {
            if (isLazyLoadData()) {
                // If skipFirstVisible is set before onActivityCreated, that attempt is skipped
                // even when visible; the flag is then cleared, so the next visible hint loads.
                if (getUserVisibleHint() && !skipFirstVisible) {
                    // 无论如何只允许加载一次
                    isDataLoaded = true;
                    loadData();
                }
            } else {
                isDataLoaded = true;
                loadData();
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(@IdRes int id) {
        // Fails with a NullPointerException and this message before onCreateView or after
        // onDestroyView.
        Objects.requireNonNull(mRootView, "ContentView is null.");
        return mRootView.findViewById(id);
    }

    /**
     * 获取{@link LayoutInflater}
     * @return {@link LayoutInflater}
     */
    protected LayoutInflater getInflater() {
        if (mInflater == null) {
            // Cached after the first call, and built from the host activity.
            mInflater = LayoutInflater.from(mActivity);
        }
        return mInflater;
    }

    /**
     * View是否销毁<br>
     * true for 是<br>
     * <b>XXX: 在未请求的情况下该返回值为true</b>
     * @return true for 是
     */
    protected boolean isDestroyView() {
        // Also true before onViewCreated has run, not only after onDestroyView.
        return !isViewCreated;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point onViewCreated has set isViewCreated, so the non-lazy mode loads here.
        tryLoadData();
        // Cleared after the attempt, so the skip affects only this first call.
        skipFirstVisible = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getFragmentManager();
        // Returning here also skips parseBundleData.
        if (fragmentManager == null) {
            return;
        }
        // Reapplies the hidden or shown state saved by onSaveInstanceState to the recreated
        // fragment.
        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (isHidden) {
                transaction.hide(this);
            } else {
                transaction.show(this);
            }
            transaction.commitAllowingStateLoss();
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            parseBundleData(arguments);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment manager adds the returned view
        // itself.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting all flags makes the next view run initView and load its data again.
        mRootView = null;
        isViewCreated = false;
        isVisibleToUser = false;
        isDataLoaded = false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(savedInstanceState);
        // Set only after initView, so views exist before loadData can run.
        isViewCreated = true;
    }

    public void setSkipFirstVisible(boolean skipFirstVisible) {
        this.skipFirstVisible = skipFirstVisible;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists this only records the hint; the load is attempted later from
        // onActivityCreated.
        this.isVisibleToUser = isVisibleToUser;
        tryLoadData();
    }
}
