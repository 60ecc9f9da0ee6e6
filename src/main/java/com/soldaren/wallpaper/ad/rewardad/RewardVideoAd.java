/*
 * Runs reward video ads for several reward types and ties them to analytics, remaining-count
 * bookkeeping and the on-screen close overlay. checkShowRewardAd or showRewardAd picks an IADUtils
 * for the type, resets shared static state and loads the ad. The anonymous IRewardAdListener then
 * drives RewardVideoClose, logs events and forwards results to the caller's
 * OnRewardVerifyListener. The static fields rewardType, isRewardVerify, adFailed and
 * downTipEnabled are shared across calls, so one reward flow is tracked at a time, and the
 * download-dialog tip reads whichever type was set last. For the coin task type, a verified reward
 * is reported to the server, and the returned data is shown as a dialog while the ad activity is
 * still open.
 */
package com.soldaren.wallpaper.ad.rewardad;

import android.app.Activity;
import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity;
import com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity;
import com.melnodex.componentbase.template.config.OnRewardVerifyListener;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.ad.AdNameIds;
import com.soldaren.common.ad.adutil.IADUtils;
import com.soldaren.common.ad.rewardad.IRewardAdListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.AdFree;
import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.ad.AdUtilFactory;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.model.level.LogTaskData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.RewardToastUtils;
import com.soldaren.wallpaper.utils.SpannableUtils;

public class RewardVideoAd {
    private static final String TAG = "RewardVideoAd";
    /**
     * Type of the most recent reward flow or tip setting. The failure and verify callbacks and the
     * download tip read it; it defaults to the live wallpaper type.
     */
    private static int rewardType = RewardVideoAd.LIVE_WP_REWARD;

    /**
     * Reward type codes are separate from AdNameIds: LIVE_WP_REWARD (1001) maps to
     * VIDEO_DOWN_REWARD_AD (1012) in getRewardAdUtil, not to SPLASH_AD.
     */
    public static final int LIVE_WP_REWARD = 1001;
    public static final int SLIDE_REWARD = 1002;
    public static final int TEMP_REWARD = 1003;
    public static final int IMAGE_REWARD = 1004;
    public static final int ORIGIN_UNLOCK_REWARD = 1005;
    public static final int COIN_TASK_REWARD = 1006;
    @IntDef(value = {
            LIVE_WP_REWARD,
            SLIDE_REWARD,
            TEMP_REWARD,
            IMAGE_REWARD,
            ORIGIN_UNLOCK_REWARD,
            COIN_TASK_REWARD,
    })
    public @interface RewardType {
    }

    // 视频激励成功标志
    public static Boolean isRewardVerify;
    // 视频激励广告是否播放失败
    private static boolean adFailed;
    // 下载tip
    private static boolean downTipEnabled;

    /**
     * 视频激励展示成功打点
     * @param type
     */
    static void notifyRewardShown(int type) {
        logRewardShowEvent(type);
    }

    /**
     * 条件检查显示视频
     *
     * @param activity
     * @param reward   触发激励广告的类型
     * @param listener
     * @return
     */
    public static boolean checkShowRewardAd(Activity activity, @RewardVideoAd.RewardType int reward,
                                            OnRewardVerifyListener listener) {
        // The type and the tip flag are stored before the enable check, so the download tip
        // follows this type even when no ad is shown.
        rewardType = reward;
        downTipEnabled = true;

        // Returns true once showRewardAd is called, even if that call then stops on a destroyed
        // activity or a missing ad util.
        if (isShowRewardAd(reward)) {
            showRewardAd(activity, reward, listener);
            return true;
        }
        return false;
    }

    static void reportCoinRewardAd() {
        logCoinRewardAd2();
    }

    /**
     * 上报金币任务视频广告信息
     */
    private static void logCoinRewardAd2() {
        // Reports a completed coin task reward to the server. It is only reached from
        // onRewardVerify with a verified reward, no prior failure and the coin task type.
        AppDepend.Ins.provideDataManager().logCoinRewardAd()
                .enqueue(new HttpCallback<LogTaskData>() {
                    @Override
                    public void onFail(String errMsg, int errCode) {
                        // Error code 10002 gets its own status value and toast. Otherwise the
                        // server message is shown and logged, or a generic failure text is used
                        // when the message is empty.
                        if (errCode == 10002) {
                            StatisticsHelper.onEvent(BaseApplication.getContext(),
                                    "EVENT_COIN_TASK_REWARD_VIDEO_AD_REWARD_STATUS",
                                    "short_duration");
                            ToastUtils.showShort("广告加载频繁");
                        } else if (!TextUtils.isEmpty(errMsg)) {
                            ToastUtils.showShort(errMsg);
                            StatisticsHelper.onEvent(BaseApplication.getContext(),
                                    "EVENT_COIN_TASK_REWARD_VIDEO_AD_REWARD_STATUS", errMsg);
                        } else {
                            ToastUtils.showShort("请求失败");
                            StatisticsHelper.onEvent(BaseApplication.getContext(),
                                    "EVENT_COIN_TASK_REWARD_VIDEO_AD_REWARD_STATUS", "请求失败");
                        }
                    }

                    @Override
                    public void onSuccess(ApiResponse<LogTaskData> response) {
                        StatisticsHelper.onEvent(BaseApplication.getContext(),
                                "EVENT_COIN_TASK_REWARD_VIDEO_AD_REWARD_STATUS", "success");
                        // 广告页面已关闭
                        if (getTTRewardAdActivity() == null || response.getData() == null) {
                            return;
                        }

                        RewardVideoClose.getInstance().clear();
                        RewardVideoClose.getInstance().addRewardDialog(response.getData());
                    }
                });
    }

    /**
     * 获取应得奖励次数
     *
     * @param rewardType
     * @return
     */
    public static int getConfigRewardCount(@RewardVideoAd.RewardType int rewardType) {
        // Only live wallpaper and image rewards have a configurable count, each defaulting to 5;
        // every other type returns 0.
        if (rewardType == RewardVideoAd.LIVE_WP_REWARD) {
            return ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("reward_ad_count"), 5);
        } else if (rewardType == RewardVideoAd.IMAGE_REWARD) {
            return ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("image_reward_ad_count"), 5);
        }
        return 0;
    }

    @Nullable
    public static Activity getTTRewardAdActivity() {
        // Tells whether the ad page is still on screen; any other current activity, or a destroyed
        // one, yields null.
        Activity activity = BaseApplication.getCurrentActivity();
        // 只处理头条的广告页面
        if ((activity instanceof TTFullScreenVideoActivity
                || activity instanceof TTRewardVideoActivity)
                && !ActivityUtils.isDestroy(activity)) {
            return activity;
        }
        return null;
    }

    /**
     * 判断是否显示视频激励
     *
     * @param reward 激励类型
     * @return
     */
    public static boolean isShowRewardAd(@RewardType int reward) {
        // Origin-unlock and coin-task rewards skip every check below and are always allowed, even
        // outside the wallpaper app or when ads are hidden.
        if (reward == ORIGIN_UNLOCK_REWARD || reward == COIN_TASK_REWARD) {
            return true;
        }
        // Other types need the wallpaper app and a global strategy that does not hide ads before
        // their own config switch is read.
        if (!BaseApplication.isWallpaperApp() || AdStrategy.shouldHideAd()) {
            return false;
        }
        String configKey;
        switch (reward) {
            case LIVE_WP_REWARD:
                configKey = "reward_ad_enable";
                break;
            case SLIDE_REWARD:
                // 已免除原生广告时不展示滑屏激励视频广告
                if (AdFree.isFreeAd("native_free_ad")) {
                    return false;
                }
                configKey = "slide_reward_ad_enable";
                break;
            case TEMP_REWARD:
                configKey = "temp_reward_ad_enable";
                break;
            case IMAGE_REWARD:
                configKey = "image_reward_ad_enable";
                break;
            default:
                configKey = "";
                break;
        }
        // 配置开关为1是打开广告，其它任意值是关闭。
        return ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig(configKey), 0) == 1;
    }

    /**
     * 设置下载弹窗中的剩余次数提示
     *
     * @param tv
     */
    public static void setDownDialogRewardCountTip(TextView tv) {
        // Only acts when a view is given, the tip is enabled and the current type's ad is allowed;
        // otherwise the view is left untouched and is never hidden here.
        if (tv != null && downTipEnabled && RewardVideoAd.isShowRewardAd(rewardType)) {
            // Shows one fewer than the stored count, floored at zero: a stored 3 shows 2, and a
            // stored 0 shows 0. The count text is then colored with the theme color.
            int count = Math.max(AppDepend.Ins.provideDataManager()
                    .getRewardSettingCount(rewardType) - 1, 0);
            String s = BaseApplication.getContext().getString(R.string.wallpaperdd_video_down_remain_count,
                    String.valueOf(count), rewardType == LIVE_WP_REWARD ? "视频" : "图片");
            Spannable span = SpannableUtils.getSpan(
                    s,
                    String.valueOf(count), ContextCompat.getColor(BaseApplication.getContext(),
                            R.color.wallpaperdd_theme_color), 0, false);
            tv.setText(span);

            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 控制是否显示下载tip
     * @param show
     * @param rewardType
     */
    public static void setShowDownTip(boolean show, @RewardType int rewardType) {
        // Sets both the tip flag and the type that the tip and the reward callbacks read.
        downTipEnabled = show;
        RewardVideoAd.rewardType = rewardType;
    }

    /**
     * 只控制是否显示下载tip，奖励类型不变
     */
    public static void setShowDownTip(boolean show) {
        downTipEnabled = show;
    }

    /**
     * 播放激励视频广告
     *
     * @param activity 宿主activity
     */

    public static void showRewardAd(final Activity activity,
                                    @RewardVideoAd.RewardType
                                    final int type,
                                    final OnRewardVerifyListener verifyListener) {
        // Stored before the destroyed-activity check, so the type changes even when nothing is
        // loaded.
        rewardType = type;

        if (ActivityUtils.isDestroy(activity)) {
            return;
        }

        // 获取对应的广告句柄
        IADUtils adUtil = getRewardAdUtil(type);
        // With no util for the type, the caller gets onAdFailed right away and no shared state is
        // reset.
        if (adUtil == null) {
            if (verifyListener != null) {
                verifyListener.onAdFailed();
            }
            return;
        }

        // Reset before loading. Null means no verify callback has arrived yet, so onAdClose can
        // tell a missing verification from an explicit false, and adFailed from an earlier ad does
        // not block the coin report.
        isRewardVerify = null;
        adFailed = false;
        RewardVideoClose.getInstance().clear();

        adUtil.loadRewardAd(activity, CommonUtils.getUserID(), new IRewardAdListener() {
            @Override
            public void onAdShow() {
                //上报展示视频的次数
                notifyRewardShown(type);
                if (verifyListener != null) {
                    verifyListener.onAdShow();
                }

                // 添加关闭按钮
                RewardVideoClose.getInstance().addRewardCloseBtn(type);
            }

            @Override
            public void onAdFailed(String msg) {
                DDLog.d(TAG, "onAdFailed");
                if (!StringUtils.isEmpty(msg)) {
                    ToastUtils.showShort(msg);
                }
                adFailed = true;

                // Checks the shared rewardType. A coin task that fails before a verified reward
                // logs an adFailed status and tells the overlay to hide its skip button and show
                // the video error.
                if (rewardType == COIN_TASK_REWARD) {
                    // 未获得奖励时上报失败，并隐藏跳过按钮
                    if (isRewardVerify == null || !isRewardVerify) {
                        StatisticsHelper.onEvent(BaseApplication.getContext(),
                                "EVENT_COIN_TASK_REWARD_VIDEO_AD_REWARD_STATUS", "adFailed");
                        RewardVideoClose.getInstance().onHintSkipButton();
                        RewardVideoClose.getInstance().onVideoError();
                    }
                }

                if (verifyListener != null) {
                    verifyListener.onAdFailed();
                }
            }

            @Override
            public void onRewardVerify(boolean b) {
                DDLog.d(TAG, "onRewardVerify");
                // Stored for onAdClose. A verified reward triggers the server report only for coin
                // tasks, and only if no failure was seen first.
                RewardVideoAd.isRewardVerify = b;
                RewardVideoClose.getInstance().onHintSkipButton();
                if (b && !adFailed && rewardType == COIN_TASK_REWARD) {
                    RewardVideoAd.reportCoinRewardAd();
                }
            }

            /**
             * 视频播放完成回调
             */
            @Override
            public void onVideoComplete() {
                DDLog.d(TAG, "onVideoComplete");
                RewardVideoClose.getInstance().onHintSkipButton();
            }

            /**
             * 广告关闭回调
             */
            @Override
            public void onAdClose() {
                DDLog.d(TAG, "onAdClose rewardType == " + type);

                // The overlay is cleared on every close, before any branching.
                RewardVideoClose.getInstance().clear();
                // 滑屏激励视频广告和临时激励视频广告直接回调关闭
                if (type == SLIDE_REWARD || type == TEMP_REWARD) {
                    if (verifyListener != null) {
                        verifyListener.onAdClose();
                    }
                    return;
                }

                // A verified reward resets the stored count for live wallpaper and image types and
                // shows the reward toast before onAdClose; coin and origin-unlock types go
                // straight to onAdClose.
                if (isRewardVerify != null && isRewardVerify) {
                    if (type == LIVE_WP_REWARD || type == IMAGE_REWARD) {
                        AppDepend.Ins.provideDataManager().resetRewardSettingCount(type);
                        RewardToastUtils.show(type, 3000);
                    }
                    if (verifyListener != null) {
                        verifyListener.onAdClose();
                    }
                } else {
                    // Unverified closes report failure; the toast appears only for an explicit
                    // false, not when no verify callback arrived (null).
                    if (verifyListener != null) {
                        verifyListener.onAdFailed();
                    }

                    if (isRewardVerify != null) {
                        ToastUtils.showShort("广告加载异常，奖励失败");
                    }
                }
            }
        });
    }

    /**
     * 在视频广告下载前减少可提供的激励次数
     *
     * @param rewardType
     */
    public static void subRemainCount(@RewardVideoAd.RewardType int rewardType) {
        // Does nothing when this type's ad is disabled, so counts only fall while the reward is
        // offered.
        if (!RewardVideoAd.isShowRewardAd(rewardType)) {
            return;
        }

        AppDepend.Ins.provideDataManager().subRewardSettingCount(rewardType);
        DDLog.d(TAG, "剩余设置次数" + AppDepend.Ins.provideDataManager().getRewardSettingCount(rewardType));
    }

    @Nullable
    private static IADUtils getRewardAdUtil(@RewardType int rewardType) {
        // Each reward type maps to its own factory method and AdNameIds slot; an unknown type
        // returns null, which showRewardAd treats as failure.
        if (rewardType == RewardVideoAd.LIVE_WP_REWARD) {
            return AdUtilFactory.getRewardAdUtil(AdNameIds.VIDEO_DOWN_REWARD_AD);
        } else if (rewardType == RewardVideoAd.SLIDE_REWARD) {
            return AdUtilFactory.getSlideRewardAdUtil(AdNameIds.SLIDE_VIDEO_REWARD_AD);
        } else if (rewardType == RewardVideoAd.TEMP_REWARD) {
            return AdUtilFactory.getTempRewardAdUtil(AdNameIds.AE_TEMP_REWARD_AD);
        } else if (rewardType == RewardVideoAd.IMAGE_REWARD) {
            return AdUtilFactory.getImageRewardAdUtil(AdNameIds.IMAGE_DOWN_REWARD_AD);
        } else if (rewardType == RewardVideoAd.ORIGIN_UNLOCK_REWARD) {
            return AdUtilFactory.getOriginUnLockRewardAdUtil(AdNameIds.ORIGIN_UNLOCK_REWARD_AD);
        } else if (rewardType == COIN_TASK_REWARD) {
            return AdUtilFactory.getCoinTaskRewardAdUtil(AdNameIds.COIN_TASK_REWARD_AD);
        }
        return null;
    }

    /**
     * 上报视频展示次数
     *
     * @param rewardType
     */
    private static void logRewardShowEvent(@RewardVideoAd.RewardType int rewardType) {
        // Each type logs its own show event; an unknown type logs nothing.
        if (rewardType == RewardVideoAd.LIVE_WP_REWARD) {
            StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_REWARD_VIDEO_AD_SHOW");
        } else if (rewardType == RewardVideoAd.SLIDE_REWARD) {
            StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_SLIDE_REWARD_VIDEO_AD_SHOW");
        } else if (rewardType == RewardVideoAd.TEMP_REWARD) {
            StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_TEMP_REWARD_VIDEO_AD_SHOW");
        } else if (rewardType == RewardVideoAd.IMAGE_REWARD) {
            StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_IMAGE_REWARD_VIDEO_AD_SHOW");
        } else if (rewardType == RewardVideoAd.ORIGIN_UNLOCK_REWARD) {
            StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_ORIGIN_UNLOCK_REWARD_VIDEO_AD_SHOW");
        } else if (rewardType == COIN_TASK_REWARD) {
            StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_COIN_TASK_REWARD_VIDEO_AD_SHOW");
        }
    }

}
