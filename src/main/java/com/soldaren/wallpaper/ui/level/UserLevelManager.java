/*
 * Decides when the logged-in user's sign-in data is stale and triggers a user-info reload, builds
 * placeholder weekly sign-in data for logged-out users, and shows one level-up dialog at a time.
 * forceUpdateSignData checks login, a five-minute throttle and the sign-in timestamp, then hands
 * off to forceUpdateUserInfo, whose success callback is the only writer of the shared
 * lastUpdateTime. The dialog is tracked through a static weak reference, so a new call can cancel
 * the one on screen without keeping it alive.
 */
package com.soldaren.wallpaper.ui.level;

import android.app.Activity;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.NetUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.level.LogTaskData;
import com.soldaren.wallpaper.model.level.SignData;
import com.soldaren.wallpaper.model.level.SignInfo;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.dialog.LevelUpDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class UserLevelManager {
    /**
     * Wall-clock millis of the last successful user-info fetch; zero until then, so the first
     * check never throttles.
     */
    private static long lastUpdateTime;
    /**
     * Weak so a dismissed dialog and its host activity can be collected; it is only read to cancel
     * a dialog still showing.
     */
    private static WeakReference<LevelUpDialog> levelUpDialogRef;

    public static final int MIN_LEVEL = 1;
    public static final int MAX_LEVEL = 32;

    /**
     * 判断签到数据是否要刷新；
     * 没有签到数据，或签到数据上一次签到时间早于今天，则需要更新
     */
    public static synchronized void forceUpdateSignData(String from) {

        DDLog.d("jzm", "timeUpdateSignData");
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            return;
        }

        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        if (userData == null) {
            return;
        }

        // 5分钟更新一次
        if (System.currentTimeMillis() - lastUpdateTime < 5 * 60 * 1000) {
            return;
        }

        SignInfo signInfo = userData.getSignInfo();
        if (signInfo != null) {
            if (signInfo.getTimeStamp() <= 0) {
                // 签到数据时间戳无效
                return;
            }

            // The timestamp is in seconds, hence the factor of 1000 before comparing against local
            // midnight.
            boolean beforeToday = isBeforeToday(signInfo.getTimeStamp() * 1000L);
            DDLog.d("jzm", "beforeToday: " + beforeToday);
            if (beforeToday) {
                forceUpdateUserInfo(userData, from);
            }
        } else {
            // Having no sign-in info at all is handled like stale data.
            forceUpdateUserInfo(userData, from);
        }
    }

    /**
     * 判断 {@code date} 是否早于今天零点
     */
    private static boolean isBeforeToday(long date) {
        // Midnight of the current day in the device's default time zone; a date at or after it
        // counts as today.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date startDay = calendar.getTime();
        Date dateTime = new Date(date);
        return dateTime.before(startDay);
    }

    private static void forceUpdateUserInfo(UserData userData, String from) {
        if (userData != null && NetUtils.isNetworkAvailable(BaseApplication.getContext())) {
            // The event and the statistics record are sent before the request, so they fire even
            // if the fetch later fails.
            EventManager.getInstance().sendEvent("event_force_update_user_level_info");
            StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_USER_SIGN_INFO_FORCE_UPDATE",
                    from);

            AppDepend.Ins.provideDataManager().getUserInfo(userData.getSuid(), userData.getUtoken())
                    .enqueue(new HttpCallback<UserData>() {
                @Override
                public void onSuccess(ApiResponse<UserData> response) {
                    // The response body is not read here; only the throttle clock is advanced.
                    lastUpdateTime = System.currentTimeMillis();
                }

                @Override
                public void onFail(String message, int error) {

                }
            });
        }
    }

    /**
     * 未登录情况,签到数据 Mock 代码
     */
    public static SignInfo getFakeSignInfo() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // Maps Calendar's Sunday=1 numbering to a Monday-first week: Sunday gives 7, Monday 1,
        // Wednesday (4) gives 3.
        int firstDay = calendar.get(Calendar.DAY_OF_WEEK) == 1 ? 7 : calendar.get(Calendar.DAY_OF_WEEK) - 1;
        SignInfo signInfo = new SignInfo();
        ArrayList<SignData> signData = new ArrayList<>();
        // Traced for Wednesday (firstDay 3): days 1 and 2 are "before" with exp 1, day 3 is
        // "today" with a coin and exp 3, and days 4 to 7 are "after" with exp 2, 3, 4, 5. On
        // Sunday, days 1 to 6 are "before" and there is no "after" entry.
        int exp = 1;
        for (int index = 1; index <= 7; index++) {
            SignData data = new SignData();
            data.setSignIn(false);
            data.setWeek(index);

            if (index < firstDay) {
                data.setExp(exp);
                data.setDateType("before");
            } else if (index == firstDay) {
                data.setCoin(true);
                data.setExp(3);
                data.setDateType("today");
            } else {
                data.setExp(++exp);
                data.setDateType("after");
            }
            signData.add(data);
        }
        signInfo.setSignList(signData);
        return signInfo;
    }

    /**
     * 显示升级弹窗，当前页面已销毁且为 {@link UserLevelActivity} 时取主页作为弹窗的宿主
     */
    public static void showLevelUpDialog(LogTaskData data) {
        // If the foreground activity is already destroyed, the dialog falls back to the main
        // screen only when the destroyed one is the level page; otherwise nothing is shown.
        Activity currentActivity = BaseApplication.getCurrentActivity();
        if (ActivityUtils.isDestroy(currentActivity)) {
            if (currentActivity instanceof UserLevelActivity && !ActivityUtils.isDestroy(MainActivity.getInstance())) {
                currentActivity = MainActivity.getInstance();
            } else {
                return;
            }
        }

        // 同一时间只能弹出一个升级弹窗
        if (levelUpDialogRef != null) {
            // A previous dialog that is no longer showing is left alone, and its reference is
            // simply overwritten below.
            LevelUpDialog levelUpDialog = levelUpDialogRef.get();
            if (levelUpDialog != null && levelUpDialog.isShowing()) {
                levelUpDialog.cancel();
                levelUpDialogRef.clear();
                levelUpDialogRef = null;
            }
        }

        LevelUpDialog levelUpDialog = new LevelUpDialog(currentActivity, data);
        levelUpDialogRef = new WeakReference<>(levelUpDialog);
        levelUpDialog.show();
    }
}
