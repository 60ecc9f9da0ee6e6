/*
 * AndroidViewModel base that turns UI requests into one-shot events and owns network calls for its
 * lifetime. Each UI method goes through the lazily created UIChangeLiveData, whose SingleLiveEvent
 * fields a screen observes to show toasts, dialogs and page states, or to finish or go back. Calls
 * registered with addCall are kept in a list that onCleared cancels, so those requests stop when
 * the ViewModel is destroyed.
 */
package com.soldaren.common.ui.base;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.soldaren.common.net.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewModel基类
 */
public class BaseViewModel extends AndroidViewModel {

    /**
     * Created on the first addCall and reset to null by cancelCalls, so a call added after
     * clearing starts a fresh list.
     */
    private List<Call> calls;
    private UIChangeLiveData uiChangeLiveData;

    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 取消所有请求
     */
    private void cancelCalls() {
        if (calls != null) {
            for (Call call : calls) {
                if (call != null) {
                    call.cancel();
                }
            }
            calls.clear();
            calls = null;
        }
    }

    /**
     * Uses setValue, so this method and the showXxxView methods built on it must run on the main
     * thread. The integer codes reach observers unchanged.
     */
    private void showPageState(int type) {
        getUIChangeLiveData().getPageStateEvent().setValue(type);
    }

    /**
     * 添加一个call，用于页面退出的时候在ViewModel销毁时同时销毁请求
     *
     * @param call 请求
     */
    public void addCall(Call call) {
        if (call != null) {
            if (calls == null) {
                calls = new ArrayList<>();
            }
            calls.add(call);
        }
    }

    public void dismissDialog() {
        getUIChangeLiveData().getDismissDialogEvent().call();
    }

    public void finish() {
        getUIChangeLiveData().getFinishEvent().call();
    }

    public UIChangeLiveData getUIChangeLiveData() {
        if (uiChangeLiveData == null) {
            uiChangeLiveData = new UIChangeLiveData();
        }
        return uiChangeLiveData;
    }

    public void onBackPressed() {
        getUIChangeLiveData().getOnBackPressedEvent().call();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        cancelCalls();
    }

    public void showContentView() {
        showPageState(1003);
    }

    public void showDialog() {
        showDialog("请稍后...");
    }

    /**
     * Uses postValue rather than setValue, so a loading dialog can be requested from a background
     * thread; LiveData later delivers it through setValue on the main thread.
     */
    public void showDialog(String title) {
        getUIChangeLiveData().getShowDialogEvent().postValue(title);
    }

    public void showEmptyView() {
        showPageState(1005);
    }

    public void showFailedView() {
        showPageState(1004);
    }

    public void showLoadingView() {
        showPageState(1002);
    }

    public void toast(String defaultMsg) {
        getUIChangeLiveData().getToastEvent().setValue(defaultMsg);
    }

    /**
     * Falls back to defaultMsg when tips is null or empty. For example, toast("", "Load failed")
     * shows "Load failed", while toast("Saved", "Load failed") shows "Saved".
     */
    public void toast(String tips, String defaultMsg) {
        if (!TextUtils.isEmpty(tips)) {
            getUIChangeLiveData().getToastEvent().setValue(tips);
        } else {
            getUIChangeLiveData().getToastEvent().setValue(defaultMsg);
        }
    }

    /**
     * ViewModel中的界面变化事件
     */
    public static class UIChangeLiveData {

        private SingleLiveEvent<String> toastEvent;

        private SingleLiveEvent<Integer> pageStateEvent;

        private SingleLiveEvent<String> showDialogEvent;

        private SingleLiveEvent<Void> dismissDialogEvent;

        private SingleLiveEvent<Void> finishEvent;

        private SingleLiveEvent<Void> onBackPressedEvent;

        /**
         * Returns the existing event or a new one. Each getter stores the result back into its
         * field, so repeated calls return the same instance and observers attached once keep
         * receiving later events.
         */
        private <T> SingleLiveEvent<T> ensureEvent(SingleLiveEvent<T> event) {
            return event == null ? new SingleLiveEvent<T>() : event;
        }

        public SingleLiveEvent<Void> getDismissDialogEvent() {
            return dismissDialogEvent = ensureEvent(dismissDialogEvent);
        }

        public SingleLiveEvent<Void> getFinishEvent() {
            return finishEvent = ensureEvent(finishEvent);
        }

        public SingleLiveEvent<Void> getOnBackPressedEvent() {
            return onBackPressedEvent = ensureEvent(onBackPressedEvent);
        }

        public SingleLiveEvent<Integer> getPageStateEvent() {
            return pageStateEvent = ensureEvent(pageStateEvent);
        }

        public SingleLiveEvent<String> getShowDialogEvent() {
            return showDialogEvent = ensureEvent(showDialogEvent);
        }

        public SingleLiveEvent<String> getToastEvent() {
            return toastEvent = ensureEvent(toastEvent);
        }
    }
}
