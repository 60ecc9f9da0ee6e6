/*
 * Gives every fragment shared behaviour: page statistics forwarding, a loading dialog tied to the
 * host activity, back-stack navigation helpers and ViewModel lookup. mActivity is held only
 * between onAttach and onDetach, so the loading dialog does nothing while the fragment is
 * detached. The statistics proxy is created in onCreate and then receives resume, pause,
 * hidden-change and visible-hint events. It is released in onDestroy, and every forward is guarded
 * by a null check.
 */
package com.soldaren.common.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.FragmentPageStatisticsProxy;
import com.soldaren.common.ui.view.LoadingDialog;

/**
 * BaseFragment
 */

public class BaseFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();
    /**
     * Set by casting the context in onAttach and cleared in onDetach, so it is null whenever the
     * fragment is not attached.
     */
    protected Activity mActivity;
    private FragmentPageStatisticsProxy fragmentPageStatisticsProxy;
    private LoadingDialog mLoadingDialog = null;

    protected void dismissLoadingDialog()
    {
        if (mLoadingDialog != null)
        {
            mLoadingDialog.dismissDialog();
            mLoadingDialog = null;
        }
    }

    /**
     * 返回上级页面(pop当前页面)
     */
    public void backward() {
        // A null manager means the fragment is not attached, so there is nothing to pop.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        fragmentManager.popBackStack();
    }

    /**
     * 跳转下一个页面(压栈)
     * @param to the to-be-shown Fragment
     * @param hideCurrent whether hide current Fragment
     */
    public void forward(Fragment to, boolean hideCurrent) {
        // getId() is the container this fragment sits in, so the new fragment goes into the same
        // container with an unnamed back-stack entry.
        forward(getId(), to, null, hideCurrent);
    }

    /**
     * 跳转下一个页面(压栈)
     * @param containerId the container id of the to-be-shown Fragment
     * @param to the to-be-shown Fragment
     * @param backStackName back stack name
     * @param hideCurrent whether hide current Fragment
     */
    public void forward(@IdRes int containerId, Fragment to, String backStackName,
                              boolean hideCurrent) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // With hideCurrent the current fragment stays alive, only hidden, under the new one;
        // otherwise replace removes it from the container.
        if (hideCurrent) {
            transaction.hide(this);
            transaction.add(containerId, to);
        } else {
            transaction.replace(containerId, to);
        }
        // The back-stack entry lets backward() undo this transaction, re-showing or re-adding the
        // previous fragment.
        transaction.addToBackStack(backStackName);
        // Allowing state loss avoids an exception when navigating after state is saved, but the
        // change can then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 获取ViewModel
     * @param modelClass modelClass
     * @param <T> ViewModel的类型
     * @return ViewModel实例
     */
    protected static <T extends ViewModel> T createViewModel(Fragment fragment, Class<T> modelClass) {
        // Scoped to the given fragment, so each fragment instance gets its own ViewModel.
        return ViewModelProviders.of(fragment).get(modelClass);
    }

    /**
     * 获取ViewModel
     *
     * @param activity FragmentActivity
     * @param modelClass ViewModel的类型
     * @param <T>        ViewModel的类型
     * @return ViewModel实例
     */
    protected static <T extends ViewModel> T createViewModel(FragmentActivity activity, Class<T> modelClass) {
        // Scoped to the activity, so fragments of the same activity share one instance per class.
        return ViewModelProviders.of(activity).get(modelClass);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host context is an Activity; any other context throws
        // ClassCastException.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DDLog.d(TAG, "onCreate");
        fragmentPageStatisticsProxy = new FragmentPageStatisticsProxy(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        DDLog.d(TAG, "onDestroy");
        if (fragmentPageStatisticsProxy != null)
        {
            fragmentPageStatisticsProxy.onDestroy();
            fragmentPageStatisticsProxy = null;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // The proxy may still be null if this arrives before onCreate or after onDestroy.
        if (fragmentPageStatisticsProxy != null)
        {
            fragmentPageStatisticsProxy.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        DDLog.d(TAG, "onPause");
        if (fragmentPageStatisticsProxy != null)
        {
            fragmentPageStatisticsProxy.onPause();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        DDLog.d(TAG, "onResume");
        if (fragmentPageStatisticsProxy != null)
        {
            fragmentPageStatisticsProxy.onResume();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (fragmentPageStatisticsProxy != null)
        {
            // The visibility hint can be set before onCreate, so the null check keeps early calls
            // from failing.
            fragmentPageStatisticsProxy.setUserVisibleHint(isVisibleToUser);
        }
    }

    protected void showLoadingDialog(String charSequence, boolean canBack)
    {
        // With no attached activity the call is silently ignored and no dialog is created.
        if (mActivity != null)
        {
            if (mLoadingDialog == null)
            {
                mLoadingDialog = new LoadingDialog();
            }
            mLoadingDialog.showDialog(mActivity, charSequence, canBack);
        }
    }

}
