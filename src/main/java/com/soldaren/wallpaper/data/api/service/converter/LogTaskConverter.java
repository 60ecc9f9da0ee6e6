/*
 * Decodes task-log responses into LogTaskData and acts on the result. It updates the logged-in
 * user's level info and coin balance, then either announces a level-up or shows a toast for the
 * experience and coins earned. A coin sound plays whenever coins were granted. handleTaskResult is
 * public, so other converters can run the same steps on task data embedded in their own responses.
 * The enum singleton holds one lazily built SoundPool and the loaded sample id, which every call
 * to playCoinSound shares.
 */
package com.soldaren.wallpaper.data.api.service.converter;

import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.net.ApiCode;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Request;
import com.soldaren.common.net.converter.Converter;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.utils.ExpToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.api.service.ApiTagAction;
import com.soldaren.wallpaper.manager.UserDataManager;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.coin.LogCoinData;
import com.soldaren.wallpaper.model.level.LevelData;
import com.soldaren.wallpaper.model.level.LogTaskData;
import com.soldaren.wallpaper.ui.level.UserLevelManager;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

/**
 * Because this is a single enum constant, the SoundPool fields below are shared across the whole
 * process.
 */
public enum  LogTaskConverter implements Converter<LogTaskData> {
    Ins;

    /**
     * Null until the first playCoinSound call; it is only read and written inside that
     * synchronized method.
     */
    private SoundPool coinSoundPool;
    /**
     * volatile because the load-complete callback writes these fields outside the synchronized
     * method.
     */
    private volatile int coinSoundId;
    private volatile boolean coinSoundLoaded;

    @NonNull
    @Override
    public ApiResponse<LogTaskData> convert(@Nullable byte[] bytes, Request request, String cacheKey) {
        if (bytes == null) {
            return new ApiResponse<>(ApiCode.GET_DATA_FAILED, "获取数据失败", null);
        }

        String st = IOUtils.convertStreamToString(new ByteArrayInputStream(bytes));
        int err = -1;
        String prompt = "";
        String respData = "";
        try {
            JSONObject jsonObject = new JSONObject(st);
            err = JsonUtils.getInt(jsonObject, "err", -1);
            prompt = JsonUtils.getString(jsonObject, "prompt");
            respData = JsonUtils.getString(jsonObject, "data");
        } catch (Exception e) {
            return new ApiResponse<>(ApiCode.PARSE_FAILED, "获取数据失败", null);
        }

        if (err != 0) {
            return new ApiResponse<>(err, prompt, null);
        }

        LogTaskData data = GsonUtils.jsonToBean(respData, LogTaskData.class);
        // A null request gives tagAction 0, which makes showExpToast return at once. cacheKey is
        // passed as the url so its query flags can suppress the toast.
        handleTaskResult(data, cacheKey, request != null ? request.getTagAction() : 0);

        return new ApiResponse<>(ApiCode.SUCCESS, prompt, data);
    }

    /**
     * User info is updated before the level-up check, so the stored level and coin balance are
     * current when the dialog or toast appears. On a level-up no exp toast is shown; the dialog
     * replaces it. Null data still calls showExpToast with zero exp and an empty coin string, so
     * the action's plain message can still appear.
     */
    public void handleTaskResult(LogTaskData logTaskData, String url, int tagAction) {
        if (logTaskData != null) {
            updateUserInfo(logTaskData);
            if (logTaskData.isLevelUp()) {
                levelUp(logTaskData);
            } else {
                showExpToast(logTaskData.getExp(), logTaskData.getIncCoin(), url, tagAction);
            }
        } else {
            showExpToast(0, "", url, tagAction);
        }
    }

    /**
     * isLevelUp is checked again so a direct call with non-level-up data does nothing.
     */
    public void levelUp(final LogTaskData data) {
        if (data != null && data.isLevelUp()) {
            StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_USER_LEVEL_UP", String.valueOf(data.getNewLevel()));
            // 发送升级的消息
            EventManager.getInstance().sendEvent("event_user_level_up");
            // The dialog is shown 500 ms after the level-up event is sent, and the inner runnable
            // hops to the main-thread executor, so the dialog is created on the UI thread
            // whichever thread runs the delayed callback.
            CommonUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppExecutors.getInstance().mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            UserLevelManager.showLevelUpDialog(data);
                        }
                    });
                }
            }, 500);
        }
    }

    /**
     * One SoundPool is built on the first call and reused. Loading is asynchronous, so the first
     * sample is played from the load-complete callback rather than right after load().
     */
    public synchronized void playCoinSound() {
        if (coinSoundPool == null) {
            coinSoundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 5);
            coinSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    coinSoundId = sampleId;
                    coinSoundLoaded = true;
                    // The first sound plays here once loading finishes. Calls that arrive after
                    // the pool exists but before loading completes play nothing, because
                    // coinSoundLoaded is still false.
                    soundPool.play(sampleId, 1, 1, 1, 0, 1);
                }
            });
            coinSoundPool.load(BaseApplication.getContext(), R.raw.coin_sound, 1);
        } else if (coinSoundLoaded) {
            // Full volume on both channels, priority 1, loop 0 (play once) and rate 1 (normal
            // speed).
            coinSoundPool.play(coinSoundId, 1, 1, 1, 0, 1);
        }
    }

    public void showExpToast(int exp, String incCoin, String url, int tagAction) {
        // A zero or negative tagAction means no toast at all, which covers calls that had no
        // request.
        if (tagAction <= 0) {
            return;
        }

        // A url containing either flag suppresses every toast, with or without rewards.
        if (StringUtils.contains(url, "is_exp_toast=0") || StringUtils.contains(url, "task_exp=0")) {
            return;
        }

        String actionPrompt = ApiTagAction.getMessage(tagAction);

        // Example: exp 5 and incCoin "10" take the first branch, showing both rewards and playing
        // the coin sound. Exp 5 with an empty incCoin shows only experience and plays no sound.
        // Exp 0 with an empty incCoin falls to the plain-message branch.
        if (exp > 0 || !StringUtils.isEmpty(incCoin)) {
            if (TextUtils.isEmpty(actionPrompt)) {
                actionPrompt = "恭喜您";
            }
            if (exp > 0 && !StringUtils.isEmpty(incCoin)) {
                ExpToastUtils.showLong(actionPrompt + "，+" + exp + "经验值" + ", + " + incCoin + "多多币");
                playCoinSound();
            } else if (exp > 0) {
                ExpToastUtils.showLong(actionPrompt + "，+" + exp + "经验值");
            } else {
                ExpToastUtils.showLong(actionPrompt + "，+" + incCoin + "多多币");
                playCoinSound();
            }
        } else {
            // With no reward, the action's own message is shown as a short toast unless
            // ApiTagAction lists that action as silent.
            if (!ApiTagAction.isNoShowNormalToast(tagAction)) {
                ToastUtils.showShort(actionPrompt);
            }
        }
    }

    /**
     * Does nothing when no user is logged in. Level info is refreshed only when exp is positive,
     * and the level-info event is still sent when the user has no LevelData. The coin balance is
     * updated whenever coin data is present, even with zero exp.
     */
    public void updateUserInfo(LogTaskData logTaskData) {
        if (logTaskData == null) {
            return;
        }

        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        if (userData != null) {
            if (logTaskData.getExp() > 0) {
                LevelData levelData = userData.getLevelInfo();
                if (levelData != null) {
                    levelData.updateLevelInfo(logTaskData);
                }
                EventManager.getInstance().sendEvent("event_update_user_level_info");
            }

            LogCoinData logCoinData = logTaskData.getLogCoinData();
            if (logCoinData != null) {
                UserDataManager.updateDDCoin(logCoinData.getDdCoin());
            }
        }
    }
}
