/*
 * Drives the unlock panel for an original wallpaper or video, which is shown only in unlock page
 * mode. Users can unlock by watching a reward ad or by spending a free-unlock voucher; both paths
 * require login and pass a click gate, and both end in requestUnlock, which records the unlock on
 * the server. On success the resource id is added to the user's unlocked-original list, and
 * originListener is told if the page still shows the same resource. A loading popup covers the ad
 * and request phases, and onDestroy clears it along with the listener and the ad.
 */
package com.soldaren.wallpaper.ui.detail.controller;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.melnodex.componentbase.template.config.OnRewardVerifyListener;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.AdFree;
import com.soldaren.wallpaper.ad.rewardad.OriginalRewardAd;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.UserOriginWallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.ui.coin.freead.FreeAdActivity;
import com.soldaren.wallpaper.ui.detail.WpDetailController;
import com.soldaren.wallpaper.ui.detail.WpDetailViewMode;
import com.soldaren.wallpaper.ui.detail.listener.IWpDetailOriginListener;
import com.soldaren.wallpaper.ui.detail.listener.IWpDetailViewListener;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.popup.OriginUnlockLoadingPopup;

public class OriginalViewController extends BaseViewController {
    private static final String TAG = "OriginalViewController";

    private LinearLayout unlockSelectLayout;

    /**
     * Optional; when set, its isCanClick gates both unlock buttons and its onUnLockSuccess reports
     * completion.
     */
    private IWpDetailOriginListener originListener;

    private OriginalRewardAd rewardAd;//激励视频广告
    /**
     * Created on demand for an ad unlock and set back to null when dismissed, so isUnlockLoading
     * reads false afterwards.
     */
    private OriginUnlockLoadingPopup loadingPopup;
    private LinearLayout adUnlockLayout;
    private LinearLayout privilegeUnlockLayout;

    public OriginalViewController(Context context, WpDetailViewMode viewMode, IWpDetailViewListener viewListener) {
        super(context, viewMode, viewListener);
    }

    @Override
    public void initView(View rootView) {
        unlockSelectLayout = rootView.findViewById(R.id.original_unlock_select_ll);
        adUnlockLayout = rootView.findViewById(R.id.origin_unlock_by_ad_ll);
        privilegeUnlockLayout = rootView.findViewById(R.id.origin_unlock_by_privilege_ll);
    }

    @Override
    public void initListener() {
        adUnlockLayout.setOnClickListener(new AdUnlockClickListener());
        privilegeUnlockLayout.setOnClickListener(new PrivilegeUnlockClickListener());
    }

    /**
     * True only while the popup exists and is on screen, that is, from the start of an ad unlock
     * until the ad shows or fails or the request finishes.
     */
    public boolean isUnlockLoading() {
        return loadingPopup != null && loadingPopup.isShowing();
    }

    // 点击视频广告
    private class AdUnlockClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A listener that refuses clicks overrides every other check; with no listener the
            // click goes ahead.
            if (originListener != null && !originListener.isCanClick()){
                return;
            }

            // Repeated quick taps are dropped so that only one ad flow starts.
            if (CommonUtils.isFastClick()) {
                return;
            }
            UmengEvent.logOriginalUnlockButtonClick("id", String.valueOf(getResId()));
            UmengEvent.logOriginalUnlockButtonClick("status", "click_start");

            // When the user is not logged in, this opens login and stops, so the ad is never shown
            // to an anonymous user.
            if (!WallpaperLoginUtils.getInstance().isLogin()) {
                UserLoginActivity.start(mActivity);
                UmengEvent.logOriginalUnlockButtonClick("status", "un_login");
                return;
            }
            UmengEvent.logOriginalUnlockButtonClick("status", "ad_start");
            showUnlockAd();
        }
    }

    private void showUnlockAd() {
        // The panel is disabled while the ad is being prepared and is re-enabled in each ad
        // callback.
        unlockSelectLayout.setEnabled(false);
        if (loadingPopup == null) {
            loadingPopup = new OriginUnlockLoadingPopup(mActivity);
        }
        loadingPopup.show(mActivity);
        loadingPopup.loadingTip("即将进入视频广告");

        // The ad object is reused across attempts and is dropped in onDestroy.
        if (rewardAd == null) {
            rewardAd = new OriginalRewardAd();
        }
        rewardAd.showRewardAd(mActivity, new OnRewardVerifyListener() {
            @Override
            public void onAdClose() {
                // Closing the ad is treated as earning the reward, so the unlock request is sent
                // with isUsePrivilege false; if onAdShow has already dismissed and cleared the
                // popup, the new tip is skipped.
                if (unlockSelectLayout != null) {
                    unlockSelectLayout.setEnabled(true);
                }
                if (loadingPopup != null && loadingPopup.isShowing()) {
                    loadingPopup.loadingTip(OriginalViewController.this.isImageData() ? "正在解锁无水印原图，请稍等" : "正在解锁无水印视频，请稍等");
                }
                requestUnlock(false);
                UmengEvent.logOriginalUnlockButtonClick("status", "ad_close");
            }

            @Override
            public void onAdFailed() {
                if (unlockSelectLayout != null) {
                    unlockSelectLayout.setEnabled(true);
                }
                // On failure nothing is requested; the panel is restored and the popup removed.
                dismissLoadingPopup();
                UmengEvent.logOriginalUnlockButtonClick("status", "ad_failed");
            }

            @Override
            public void onAdShow() {
                if (unlockSelectLayout != null) {
                    unlockSelectLayout.setEnabled(true);
                }
                dismissLoadingPopup();
            }
        });
    }

    /**
     * Only a popup that is showing is dismissed and released; one that was created but is hidden
     * is kept for reuse.
     */
    private void dismissLoadingPopup() {
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
    }

    // 点击特权
    private class PrivilegeUnlockClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (originListener != null && !originListener.isCanClick()){
                return;
            }
            if (CommonUtils.isFastClick()) {
                return;
            }

            if (!WallpaperLoginUtils.getInstance().isLogin()) {
                UserLoginActivity.start(mActivity);
                return;
            }

            // With a voucher available the unlock is requested at once; otherwise a dialog, which
            // ignores outside touches, offers to leave for the voucher exchange screen.
            if (AdFree.isFreeAd("origin_free_ad")) {
                UmengEvent.logOriginalUnlockPrivilegeClick("有下载劵");
                requestUnlock(true);
            } else {
                UmengEvent.logOriginalUnlockPrivilegeClick("无下载劵");
                UmengEvent.logOriginalUnlockPrivilegeDialog("show");
                new DDAlertDialog.Builder(mActivity).setMessage("啊哦，没有足够的原创解锁劵，是否要去兑换原创解锁劵")
                        .setCanceledOnTouchOutside(false)
                        .setCancelable(true)
                        .setLeftButton("放弃", v1 -> {
                            UmengEvent.logOriginalUnlockPrivilegeDialog("cancel");
                            v1.dismiss();
                        })
                        .setRightButtonTextColor(ContextCompat.getColor(mActivity, R.color.common_theme_color))
                        .setRightButton("兑换", v12 -> {
                            UmengEvent.logOriginalUnlockPrivilegeDialog("confirm");
                            FreeAdActivity.start(mActivity, 1002);
                            v12.dismiss();
                        }).show();
            }
        }
    }

    private void requestUnlock(boolean isUsePrivilege) {
        // The resource id is captured before the network call so the success handler can tell
        // whether the user has paged to another item in the meantime.
        int resId = getResId();
        UmengEvent.logOriginalUnlockButtonClick("status", "log_unlock_start");
        int logType;
        if (isUsePrivilege) {
            logType = 103;//多次解锁特权
        } else {
            logType = 100;//广告解锁
        }
        // The log type and whether the item is a video are sent along with the resource id; the
        // body of the server reply is not read.
        AppDepend.Ins.provideDataManager().logOriginUnlock(logType, resId, isVideoData())
                .enqueue(new HttpCallback<String>() {
                    @Override
                    public void onFail(String errMsg, int errorCode) {
                        // Failures show the server message when there is one, otherwise a generic
                        // failure text.
                        dismissLoadingPopup();
                        DDLog.d(TAG, "errorCode == " + errorCode + " errorMessage == " + errMsg);
                        UmengEvent.logOriginalUnlockButtonClick("status", "log_unlock_failed");
                        if (!StringUtils.isEmpty(errMsg)) {
                            ToastUtils.showShort(errMsg);
                        } else {
                            ToastUtils.showShort("解锁失败");
                        }
                    }

                    @Override
                    public void onSuccess(ApiResponse<String> response) {
                        dismissLoadingPopup();
                        UmengEvent.logOriginalUnlockButtonClick("status", "log_unlock_success");

                        // 用户已解锁原创列表
                        MelnodexList userOriginList = WallpaperListManager.getInstance().getWallpaperList(999999977);
                        if (userOriginList instanceof UserOriginWallpaperList) {
                            ((UserOriginWallpaperList) userOriginList).addData(resId);
                        }


                        // Notifies only when the page still shows the unlocked resource; for
                        // example, unlocking id 42 and then swiping to id 43 records 42 but leaves
                        // the current page locked.
                        if (resId == getResId()) {
                            //原图已解锁
                            if (originListener != null) {
                                originListener.onUnLockSuccess();
                            }
                        }

                        // A voucher is deducted only after the server has accepted the unlock,
                        // never on failure.
                        if (isUsePrivilege) {
                            AdFree.subFreeCount("origin_free_ad");
                        }
                    }
                });
    }

    @Override
    public void pageChange(WpDetailController.PageMode pageMode) {
        // The panel appears only in unlock mode.
        boolean unlock = pageMode == WpDetailController.PageMode.MODE_UNLOCK;
        setVisible(unlock);
    }

    @Override
    public void setVisible(boolean visible) {
        setGone(unlockSelectLayout, visible);
    }

    @Override
    public void updateView() {

    }

    /**
     * Dismisses any visible popup and drops the listener and the ad, so a late request callback
     * skips notifying the listener.
     */
    @Override
    public void onDestroy() {
        if (loadingPopup != null) {
            if (loadingPopup.isShowing()) {
                loadingPopup.dismiss();
            }
            loadingPopup = null;
        }
        originListener = null;
        rewardAd = null;
    }

    /**
     * May be set to null; the unlock buttons then skip the isCanClick gate.
     */
    public void setWpDetailOriginListener(IWpDetailOriginListener originListener) {
        this.originListener = originListener;
    }
}
