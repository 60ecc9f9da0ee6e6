/*
 * Runs the flow that sets a call-show resource. setCallshow records the host and the data, then
 * opens a menu dialog; confirming it starts a permission fix, then a subclass download, then the
 * subclass apply step. Every flow event passes through a private relay that logs it and forwards
 * it to the user listener, or, when none is set, falls back to a built-in progress dialog, toasts
 * and a success dialog. The settingInProgress flag lets only one flow run at a time. Subclasses
 * supply the thumbnail, the download and the apply step, and report the outcome through
 * onSettingCallshowResult.
 */
package com.soldaren.wallpaper.video.callshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.core.permissioncompat.PermissionCompat;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.level.LogTaskData;
import com.soldaren.wallpaper.utils.InCallUiUtils;
import com.soldaren.wallpaper.view.dialog.DownloadDialog;

import java.lang.ref.WeakReference;

/**
 * 抽象设置来电秀的基类，封装了设置来电秀的base流程，不同的数据实现各自不同的逻辑
 */
public abstract class BaseCallshowSetterImpl<T> implements ICallshowSetter<T> {
    /**
     * Static so the nested relay class can share it in its log calls.
     */
    private static final String logTag = "BaseCallshowImpl";
    /**
     * Replaced on each accepted setCallshow and read later by the menu, the download, the apply
     * step and the set-count statistics.
     */
    protected T mData; //当前想要设置的数据
    /**
     * Passed with every default-dialer request; onActivityResult compares against it, so a non-OK
     * result with this code shows the failure toast.
     */
    private final int defaultDialerRequestCode = 1;
    /**
     * Weak, so the setter does not keep the host alive; replaced on each setCallshow and cleared
     * by release, after which getActivity returns null.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Set only by the Fragment overload of setCallshow; when its fragment is still alive it is
     * preferred over the activity for the contact picker and the success dialog.
     */
    private WeakReference<Fragment> fragmentRef;
    private boolean settingInProgress; //标志是否有正在设置的来电秀
    /**
     * Created lazily by showDownloadDialog and reset to null on dismissal, so the next flow builds
     * a new dialog for its own activity.
     */
    private DownloadDialog downloadDialog;

    //由用户自定义的监听器
    private CallshowSetterListener callshowListener;

    /**
     * Passed to downCallshowData as the listener, so all download events reach this class through
     * the relay.
     */
    private WeakListenerRelay listenerRelay;

    //菜单界面对象
    private CallshowMenuDialog menuDialog;

    //菜单界面配置处理结果
    private CallshowOptions callshowOptions;

    /**
     * The relay holds only a weak reference back to this setter.
     */
    public BaseCallshowSetterImpl() {
        listenerRelay = new WeakListenerRelay(this);
    }

    private void dismissDownloadDialog() {
        if (downloadDialog != null) {
            if (downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
            downloadDialog = null;
        }
    }

    /**
     * The request goes through the fragment, so the fragment receives the result; the host still
     * has to forward it to onActivityResult.
     */
    private void requestDefaultDialerFromFragment(@NonNull Fragment fragment) {
        InCallUiUtils.asDefaultDialer(fragment, defaultDialerRequestCode);
    }

    private void requestDefaultDialerFromActivity() {
        InCallUiUtils.asDefaultDialer(activityRef.get(), defaultDialerRequestCode);
    }

    /**
     * Called by the relay after the download completes; after release activityRef is null and
     * nothing is applied, and if the activity was collected the subclass receives a null context.
     */
    private void applyCallshowResource() {
        //准备好数据，通知子类开始设置
        if (activityRef != null) {
            settingCallshowResource(activityRef.get(), mData, callshowOptions);
        }
    }

    /**
     * Used only when no user listener is set. An existing dialog is reused, and each call resets
     * it to zero progress.
     */
    private void showDownloadDialog() {
        Activity activity = getActivity();
        if (ActivityUtils.isDestroy(activity)) {
            return;
        }

        if (downloadDialog == null) {
            downloadDialog = new DownloadDialog.Builder(activity)
                    .setCancelable(false)
                    .setRewardAdTip(true)
                    .create();
        }

        if (downloadDialog != null) {
            if (!downloadDialog.isShowing()) {
                downloadDialog.show();
            }
            downloadDialog.setProgress(0);
            downloadDialog.setText("下载0%");
        }
    }

    /**
     * Picks the success feedback. Below Android N, or when the app is already the default dialer,
     * a short toast is shown. Otherwise the success dialog, whose action requests the
     * default-dialer role, is shown on the live fragment's activity or else on the live activity,
     * and the tip is emptied so no toast follows. Example: API 29, not the default dialer,
     * fragment attached and its activity not finishing, gives the dialog and no toast. If neither
     * host is usable the longer tip is shown as a toast.
     */
    private void showSettingSuccessTip() {
        int sdk = Build.VERSION.SDK_INT;
        String tip = "设置成功，建议开启替换来电页面，可以防止视频铃声失效哦";
        if (sdk < Build.VERSION_CODES.N) {
            tip = "设置成功";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && InCallUiUtils.isDefaultDialer()) {
            tip = "设置成功";
        } else {
            //先判断是否从Fragment过来的，fragment优先
            Fragment fragment = fragmentRef != null ? fragmentRef.get() : null;
            if (fragment != null) {
                Context context = fragment.getContext();

                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    Activity curAcivity = (Activity) context;
                    SetCallShowSuccessDialog.showIfAllowed(curAcivity, () -> {
                        requestDefaultDialerFromFragment(fragment);
                    });
                    //提示内容=“”，表示不再提示了
                    tip = "";
                }
            } else {
                if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                    SetCallShowSuccessDialog.showIfAllowed(activityRef.get(), () -> {
                        requestDefaultDialerFromActivity();
                    });
                    tip = "";
                }
            }
        }

        if (!tip.isEmpty()) {
            showToast(tip);
        }

        //设置成功后，统计设置次数。
        if (mData instanceof BaseData &&
                ((BaseData) mData).getDataid() > 0) {

            AppDepend depend = AppDepend.Ins;
            // The first argument is true only when the data is a VideoData.
            depend.provideDataManager().logCallShowSet(mData instanceof VideoData, ((BaseData) mData).getDataid())
                    .enqueue(new HttpCallback<LogTaskData>() {
                        @Override
                        public void onSuccess(ApiResponse<LogTaskData> response) {

                        }

                        @Override
                        public void onFail(String message, int code) {

                        }
                    });

            // Read, increment and write back: a stored count of 4 becomes 5.
            int count = depend.provideDataManager().getCallShowSetCount();
            count++;
            depend.provideDataManager().setCallShowSetCount(count);
            DDLog.d(logTag, "callShowSetCount +1: " + count);
        }
    }

    /**
     * Skipped once no activity is held, so no toast appears after release or after the host is
     * collected.
     */
    private void showToast(String message) {
        Activity activity = getActivity();
        if (activity != null) {
            ToastUtils.showShort(message);
        }
    }

    /**
     * Only a showing dialog is updated; the percent is truncated, so 42.7 shows as 42.
     */
    private void updateDownloadProgress(float percent) {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.setProgress((int) percent);
            downloadDialog.setText("下载 " + (int) percent + " %");
        }
    }

    /**
     * 得到缩略图地址，供菜单使用
     */
    protected abstract String getThumbUrl(T data);

    /**
     * 下载数据
     */
    protected abstract void downCallshowData(T data, @NonNull CallshowSetterListener listener);

    /**
     * 正在设置来电秀资源
     */
    protected abstract void settingCallshowResource(@Nullable Context context, T data,
                                                    @Nullable CallshowOptions options);

    @Nullable
    protected Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        } else {
            return null;
        }
    }

    public CallshowSetterListener getCallshowListener() {
        return callshowListener;
    }

    /**
     * True from an accepted setCallshow until the flow ends or release is called.
     */
    public boolean isInSetting() {
        return settingInProgress;
    }

    /**
     * The host must forward its results here. Code 11 is the contact picker started from the menu
     * and goes to the menu dialog; for the default-dialer request only a non-OK result is handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 11) {
            if (menuDialog != null) {
                menuDialog.handleContactsResult(requestCode, resultCode, data);
            }
        } else if (requestCode == defaultDialerRequestCode && resultCode != Activity.RESULT_OK) {
            showToast("设置失败，请从系统的【应用管理->默认应用管理->拨号】位置进行设置");
        }
    }

    /**
     * Subclasses call this when the apply step ends. The flag is cleared only after the relay
     * callbacks return, so a setCallshow made from inside onSettingSuccess or onSettingFail is
     * rejected.
     */
    protected void onSettingCallshowResult(boolean isSuccess) {
        if (isSuccess) {
            listenerRelay.onSettingSuccess();
        } else {
            listenerRelay.onSettingFail();
        }

        settingInProgress = false;
    }

    /**
     * Ends any flow, drops the activity, cancels a showing menu and dismisses the download dialog;
     * the relay and the user listener stay in place.
     */
    @Override
    public void release() {
        settingInProgress = false;

        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }

        if (menuDialog != null) {
            if (menuDialog.isShowing()) {
                menuDialog.cancel();
            }
            menuDialog = null;
        }

        dismissDownloadDialog();
    }

    /**
     * 在Fragment里使用来电秀
     *
     * @param fragment 设置来电秀的fragment
     * @param data     数据
     */
    @Override
    public void setCallshow(@NonNull Fragment fragment, T data) {
        // An unattached fragment ends the call at once, with the flag untouched and no callbacks.
        if (fragment.getActivity() == null) {
            return;
        }
        // Stored before delegating, so the menu and the success tip can see the fragment.
        this.fragmentRef = new WeakReference<>(fragment);
        setCallshow(fragment.getActivity(), data);
    }

    @Override
    public void setCallshowListener(CallshowSetterListener listener) {
        this.callshowListener = listener;
    }

    /**
     * 显示菜单界面
     */
    protected void showCallshowMenu(@NonNull Activity activity) {
        if (ActivityUtils.isDestroy(activity)) {
            return;
        }
        menuDialog = new CallshowMenuDialog(activity, mData instanceof VideoData, getThumbUrl(mData),
                new CallshowMenuDialog.CallshowMenuListener() {
                    @Override
                    public void onContactsClicked() {
                        // The picker is started from the live fragment so its result goes to the
                        // fragment; otherwise it goes to the activity. Code 11 is what
                        // onActivityResult routes to the menu.
                        if (fragmentRef != null) {
                            Fragment fragment = fragmentRef.get();
                            if (fragment != null) {
                                Intent intent = new Intent(activity, ContactsSelectActivity.class);
                                fragment.startActivityForResult(intent, 11);
                                return;
                            }
                        }

                        Intent intent = new Intent(activity, ContactsSelectActivity.class);
                        activity.startActivityForResult(intent, 11);

                    }

                    @Override
                    public void onSetButtonClicked(@NonNull CallshowOptions options) {
                        //保存用户的选择
                        callshowOptions = options;
                        //以下开始处理设置流程
                        startPermissionFix(activity);
                    }

                    @Override
                    public void onUserCancel() {
                        // Cancelling the menu ends the flow, so setCallshow can run again.
                        settingInProgress = false;
                    }
                });
        menuDialog.show();

        // Reported after the dialog is shown; the relay also records a statistics event here.
        listenerRelay.onConfigMenuShowed();
    }


    /**
     * Static with a weak reference, so pending permission or download callbacks do not keep the
     * setter alive. The listener is looked up on the setter at each event, so a listener set
     * mid-flow takes effect at once; if the setter was collected, events are only logged.
     */
    private static class WeakListenerRelay implements CallshowSetterListener {
        private WeakReference<BaseCallshowSetterImpl> implRef;

        @Nullable
        private CallshowSetterListener getListener() {
            BaseCallshowSetterImpl impl = getImpl();
            if (impl != null) {
                return impl.callshowListener;
            }
            return null;
        }

        @Nullable
        private BaseCallshowSetterImpl getImpl() {
            if (implRef != null) {
                return implRef.get();
            }
            return null;
        }

        private WeakListenerRelay(BaseCallshowSetterImpl setterImpl) {
            implRef = new WeakReference<>(setterImpl);
        }

        @Override
        public void onConfigMenuShowed() {
            DDLog.d(logTag, "onConfigMenuShowed: ");
            StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_CALL_SHOW_CONFIG_DIALOG_SHOW");
            CallshowSetterListener listener = getListener();
            if (listener != null) {
                listener.onConfigMenuShowed();
            }
        }

        /**
         * The user listener is told first, then the resource is applied whether a listener is set
         * or not.
         */
        @Override
        public void onDownloadComplete() {
            DDLog.d(logTag, "onDownloadComplete: ");
            CallshowSetterListener listener = getListener();
            if (listener != null) {
                listener.onDownloadComplete();
            }

            BaseCallshowSetterImpl impl = getImpl();
            if (impl != null) {
                impl.applyCallshowResource();
            }
        }

        /**
         * With a user listener, only the listener hears of the error; without one, it falls back
         * to onSettingFail, which toasts and dismisses the download dialog.
         */
        @Override
        public void onDownloadError() {
            DDLog.d(logTag, "onDownloadError: ");
            BaseCallshowSetterImpl impl = getImpl();
            if (impl != null) {
                // A failed download ends the flow, so setCallshow can be called again.
                impl.settingInProgress = false;
            }
            CallshowSetterListener listener = getListener();
            if (listener != null) {
                listener.onDownloadError();
            } else {
                onSettingFail();
            }
        }

        /**
         * A user listener replaces the built-in dialog update.
         */
        @Override
        public void onDownloadProgress(float progress) {
            DDLog.d(logTag, "onDownloadProgress: " + progress);
            CallshowSetterListener listener = getListener();
            if (listener != null) {
                listener.onDownloadProgress(progress);
            } else {
                BaseCallshowSetterImpl impl = getImpl();
                if (impl != null) {
                    impl.updateDownloadProgress(progress);
                }
            }
        }

        /**
         * With a user listener the built-in download dialog is never shown.
         */
        @Override
        public void onDownloadStart() {
            DDLog.d(logTag, "onDownloadStart: ");
            CallshowSetterListener listener = getListener();
            if (listener != null) {
                listener.onDownloadStart();
            } else {
                BaseCallshowSetterImpl impl = getImpl();
                if (impl != null) {
                    impl.showDownloadDialog();
                }
            }
        }

        /**
         * The result event is logged whether a listener is set or not; a user listener replaces
         * the toast and the dialog dismissal.
         */
        @Override
        public void onSettingFail() {
            UmengEvent.logCallShowSetResult("failed");
            DDLog.d(logTag, "onSettingFail: ");
            CallshowSetterListener listener = getListener();
            if (listener != null) {
                listener.onSettingFail();
            } else {
                BaseCallshowSetterImpl impl = getImpl();
                if (impl != null) {
                    impl.showToast("设置失败");
                    impl.dismissDownloadDialog();
                }
            }
        }

        /**
         * A user listener replaces the success tip, the set-count statistics and the dialog
         * dismissal, since those run only inside showSettingSuccessTip.
         */
        @Override
        public void onSettingSuccess() {
            UmengEvent.logCallShowSetResult("success");
            DDLog.d(logTag, "onSettingSuccess: ");
            CallshowSetterListener listener = getListener();
            if (listener != null) {
                listener.onSettingSuccess();
            } else {
                BaseCallshowSetterImpl impl = getImpl();
                if (impl != null) {
                    impl.showSettingSuccessTip();
                    impl.dismissDownloadDialog();
                }
            }
        }

        /**
         * The statistics event is recorded even with no user listener.
         */
        @Override
        public void onStartPermissionFix() {
            StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_CALL_SHOW_CONFIG_DIALOG_SET");
            DDLog.d(logTag, "onStartPermissionFix: ");
            CallshowSetterListener listener = getListener();
            if (listener != null) {
                listener.onStartPermissionFix();
            }
        }

        @Override
        public void onStartPermissionFixResult(boolean result) {
            DDLog.d(logTag, "onStartPermissionFixResult: " + result);
            CallshowSetterListener listener = getListener();
            if (listener != null) {
                listener.onStartPermissionFixResult(result);
            }
        }

        @Override
        public void onStartSetting() {
            DDLog.d(logTag, "onStartSetting: ");
            CallshowSetterListener listener = getListener();
            if (listener != null) {
                listener.onStartSetting();
            }
        }

    }

    /**
     * 只需要部分监听的用户，可以使用该类，然后只覆盖需要的方法实现即可
     */
    public static class SimpleCallshowListener implements CallshowSetterListener {

        @Override
        public void onStartSetting() {

        }

        @Override
        public void onConfigMenuShowed() {

        }

        @Override
        public void onStartPermissionFix() {

        }

        @Override
        public void onStartPermissionFixResult(boolean isSuccess) {

        }

        @Override
        public void onDownloadProgress(float percent) {

        }

        @Override
        public void onDownloadStart() {

        }

        @Override
        public void onDownloadComplete() {

        }

        @Override
        public void onDownloadError() {

        }

        @Override
        public void onSettingSuccess() {

        }

        @Override
        public void onSettingFail() {

        }
    }

    /**
     * 开始权限修复，修复成功后下载数据
     *
     * @param activity 用于拉起权限修复界面
     */
    protected void startPermissionFix(@NonNull Activity activity) {
        // Listeners are told before the permission process is launched.
        listenerRelay.onStartPermissionFix();

        PermissionCompat.getInstance().startPermissionFixProcess(activity, new PermissionCompat.AutoFixResultListener() {
            @Override
            public void onAutoFixResult(boolean isSuccess) {

                //通知
                listenerRelay.onStartPermissionFixResult(isSuccess);

                // On success the subclass downloads the current data and reports to the relay. On
                // failure the flag is cleared before onSettingFail, so a listener can start a new
                // flow from there.
                if (isSuccess) {
                    downCallshowData(mData, listenerRelay);
                } else {
                    //如果用户没有开启权限，结束设置过程。
                    settingInProgress = false;
                    listenerRelay.onSettingFail();
                }
            }
        });
    }

    /**
     * 在Activity里设置来电秀
     *
     * @param activity 用于拉起菜单界面、权限修复界面。
     * @param mData    待设置的数据
     */
    @Override
    public void setCallshow(@NonNull Activity activity, T mData) {
        // Only one flow runs at a time. The flag is cleared by onUserCancel, a failed permission
        // fix, a failed download, onSettingCallshowResult and release().
        if (settingInProgress) {
            DDLog.d(logTag, "an callshow setting");
            return;
        }

        // Listeners hear onStartSetting before the flag is set.
        listenerRelay.onStartSetting();
        settingInProgress = true;

        // The previous weak reference is cleared and replaced, so later steps use only the new
        // host.
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
        activityRef = new WeakReference<>(activity);

        // The parameter shares the field's name, so the assignment needs this.
        this.mData = mData;

        //菜单交互
        showCallshowMenu(activity);
    }
}
