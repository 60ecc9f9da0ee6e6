package com.soldaren.common.ui.base.dialog;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.soldaren.common.ui.base.BaseViewModel;
import com.soldaren.common.utils.ToastUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Dialog fragment with a ViewModel of the type given as its type argument, created in onCreate
 * (before initView). The ViewModel's toast and finish events are handled here (finish closes the
 * dialog); subclasses observe their own data in observeLiveData (calling super).
 */
public abstract class BaseVMDialogFragment<VM extends BaseViewModel> extends BaseDialogFragment {
    protected VM mViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<VM> vmClass = getViewModelClass();
        if (vmClass != null) {
            mViewModel = ViewModelProviders.of(this).get(vmClass);
        }
        observeLiveData();
    }

    /** The ViewModel class named as type argument by the nearest subclass, or null. */
    @SuppressWarnings("unchecked")
    private Class<VM> getViewModelClass() {
        Class<?> cls = getClass();
        while (cls != null && cls != BaseVMDialogFragment.class) {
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
        ui.getFinishEvent().observe(this, v -> dismissAllowingStateLoss());
    }
}
