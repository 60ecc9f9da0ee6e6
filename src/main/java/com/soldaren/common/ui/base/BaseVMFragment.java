package com.soldaren.common.ui.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.soldaren.common.utils.ToastUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Lazy-loading fragment with a ViewModel of the type given as its type argument, created in
 * onCreate. The ViewModel's toast, loading dialog and finish events are handled here; subclasses
 * observe their own data in observeLiveData (calling super).
 */
public abstract class BaseVMFragment<VM extends BaseViewModel> extends BaseLazyFragment {
    protected VM mViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewModel();
        observeLiveData();
    }

    /** Creates mViewModel; a subclass may share one with its activity instead. */
    protected void initViewModel() {
        Class<VM> vmClass = getViewModelClass();
        if (vmClass != null) {
            mViewModel = ViewModelProviders.of(this).get(vmClass);
        }
    }

    /** The ViewModel class named as type argument by the nearest subclass, or null. */
    @SuppressWarnings("unchecked")
    private Class<VM> getViewModelClass() {
        Class<?> cls = getClass();
        while (cls != null && cls != BaseVMFragment.class) {
            Type type = cls.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                    if (arg instanceof Class && BaseViewModel.class.isAssignableFrom((Class<?>) arg)) {
                        return (Class<VM>) arg;
                    }
                }
            }
            cls = cls.getSuperclass();
        }
        return null;
    }

    protected void observeLiveData() {
        if (mViewModel == null) {
            return;
        }
        BaseViewModel.UIChangeLiveData ui = mViewModel.getUIChangeLiveData();
        ui.getToastEvent().observe(this, msg -> {
            if (msg != null) {
                ToastUtils.showShort(msg);
            }
        });
        ui.getShowDialogEvent().observe(this, title -> showLoadingDialog(title, true));
        ui.getDismissDialogEvent().observe(this, v -> dismissLoadingDialog());
        ui.getFinishEvent().observe(this, v -> {
            if (mActivity != null) {
                mActivity.finish();
            }
        });
    }
}
