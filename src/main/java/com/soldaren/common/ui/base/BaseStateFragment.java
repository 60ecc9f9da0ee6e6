/*
 * Shows subclass content inside a StateLayout that can switch to loading, empty or failed pages,
 * on top of BaseVMFragment. onCreateView inflates a fixed shell layout. onViewCreated then fills
 * it through initLoadView before calling super, so the state layout, the content and the optional
 * fixed top view exist before the base class continues. Page changes arrive from the ViewModel's
 * page-state LiveData and are passed to setPageState. Tapping the failed page calls loadData, with
 * fast repeat taps ignored.
 */
package com.soldaren.common.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.soldaren.common.R;
import com.soldaren.common.ui.view.StateLayout;
import com.soldaren.common.utils.ClickUtils;

/**
 * 一个含有加载中、加载数据失败的状态页面的Fragment
 */
public abstract class BaseStateFragment<VM extends BaseViewModel> extends BaseVMFragment<VM>
{
    /**
     * 布局内容状态显示容器
     */
    private StateLayout mStateLayout = null;
    /**
     * 布局内容
     */
    private FrameLayout mContentView = null;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // getLayoutId is not used here; the subclass layout is inserted later into the content
        // frame by initLoadView.
        mRootView = inflater.inflate(R.layout.common_title_fragment, container, false);
        return mRootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mStateLayout = null;
        mContentView = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        // Runs before super so the views built here are ready for the base class's view setup.
        initLoadView();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void observeLiveData()
    {
        super.observeLiveData();
        if (mViewModel != null)
        {
            // Observed with the fragment as lifecycle owner. Null states are skipped.
            mViewModel.getUIChangeLiveData().getPageStateEvent().observe(this, new Observer<Integer>()
            {
                @Override
                public void onChanged(@Nullable Integer state)
                {
                    if (state != null)
                    {
                        setPageState(state);
                    }
                }
            });
        }
    }

    /**
     * 如果需要状态页面中存在布局内容固定在顶部不被挤压修改，重写此方法返回布局内容
     *
     * @return 将内容固定在顶部的布局
     */
    protected View getTopView()
    {
        return null;
    }

    /**
     * 数据为空时的显示页面的视图
     */
    protected View getEmptyView()
    {
        return null;
    }

    /**
     * 数据请求失败显示的页面
     */
    protected View getFailedView()
    {
        return null;
    }

    /**
     * 获取数据失败时，显示的文字信息
     */
    protected String getFailedText()
    {
        return "";
    }

    /**
     * 数据加载中显示的页面布局
     */
    protected View getLoadingView()
    {
        return null;
    }

    /**
     * 初始化数据加载页面
     */
    private void initLoadView()
    {
        // Both ids must exist in common_title_fragment.
        mStateLayout = (StateLayout) findViewById(R.id.common_loaded_state_layout);
        mContentView = (FrameLayout) findViewById(R.id.common_loaded_content_fl);
        // 内容
        if (getLayoutId() != 0)
        {
            mContentView.removeAllViews();
            // The frame is given as parent so the layout's params resolve, but it is not attached;
            // it is then added with MATCH_PARENT params that replace its own.
            View view = getInflater().inflate(getLayoutId(), mContentView, false);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mContentView.addView(view, layoutParams);
        }
        //展示内容页面的空间初始化
        mStateLayout.setEmptyView(getEmptyView());
        mStateLayout.setFailedView(getFailedView());
        mStateLayout.setLoadingView(getLoadingView());
        mStateLayout.setFailedText(getFailedText());
        mStateLayout.setOnFailedClickListener(this::onStateFailedViewClick);
        // 固定顶部布局信息
        View topView = getTopView();
        // The top view goes into a separate container, not into the state layout.
        if (topView != null)
        {
            LinearLayout topContainer = (LinearLayout) findViewById(R.id.common_top_container);
            topContainer.removeAllViews();
            topContainer.addView(topView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 加载失败页面的点击事件
     */
    private void onStateFailedViewClick(View view)
    {
        // Taps that ClickUtils reports as fast clicks are ignored, so a retry is not started
        // twice.
        if (!ClickUtils.isFastClick())
        {
            loadData();
        }
    }

    /**
     * 设置显示的页面布局信息
     *
     * @param state 需要显示的布局
     * @see #getEmptyView()
     * @see #getFailedView()
     * @see #getLoadingView()
     **/
    protected void setPageState(int state)
    {
        // mStateLayout is null before initLoadView runs and after onDestroyView, so calls at those
        // times are dropped.
        if (mStateLayout != null)
        {
            mStateLayout.setPageState(state);
        }
    }
}
