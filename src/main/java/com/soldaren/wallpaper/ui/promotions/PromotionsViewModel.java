/*
 * Holds one promotion's tasks and makes the network calls that load them and claim rewards.
 * loadPromotionsTasks fetches the task list for mPromotionsId and moves the page through loading,
 * content, empty or failed states. The two claim methods show a progress dialog and pass their
 * success payload to handleRewardResult. That handler totals experience and coins, updates user
 * info, shows a toast and posts any medals for the UI. It then reloads the task list so the claim
 * flags are fresh, and hasGetTaskReward and isGotAllTaskReward read claim state from the last
 * loaded list.
 */
package com.soldaren.wallpaper.ui.promotions;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.base.BaseViewModel;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.utils.ExpToastUtils;
import com.soldaren.wallpaper.ad.AdFree;
import com.soldaren.wallpaper.data.api.service.converter.LogTaskConverter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.coin.LogCoinData;
import com.soldaren.wallpaper.model.level.LogTaskData;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.model.promotions.PromotionsRewardResultData;
import com.soldaren.wallpaper.model.promotions.PromotionsTaskData;
import com.soldaren.wallpaper.user.UserSysMessageFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionsViewModel extends BaseViewModel {
    /**
     * Set by the fragment from its arguments before the first load; every request here uses it.
     */
    public int mPromotionsId;
    public MutableLiveData<List<MedalData>> mMedalShowLiveData;
    /**
     * Null until a load response parses; each parsed response replaces it, even with an empty
     * list.
     */
    public List<PromotionsTaskData> mPromotionsTaskList;

    /**
     * Becomes true after the first non-empty load; later loads skip the loading view and the
     * failure toast.
     */
    private boolean tasksLoaded = false;

    public PromotionsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * A null payload or a JSON failure skips the totals, but the dialog is still dismissed and the
     * list still reloaded. Each result counts only under the first kind it has, checked in the
     * order medal, level, coin, then ad-free times.
     */
    private void handleRewardResult(String json) {
        // Flags the system message screen to refresh after any claim response.
        UserSysMessageFragment.isRefreshData = true;
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String rewardListJson = JsonUtils.getString(jsonObject, "reward_list");
                List<PromotionsRewardResultData> resultDataList = GsonUtils.jsonToList(rewardListJson, PromotionsRewardResultData.class);
                if (resultDataList != null) {
                    List<MedalData> medalList = new ArrayList<>();
                    int totalAddExp = 0;
                    int totalAddCoin = 0;
                    int newCoinValue = 0;
                    int batchSetAdTimes = 0;
                    for (PromotionsRewardResultData resultData : resultDataList) {
                        if (resultData == null) {
                            continue;
                        }

                        resultData.parserContent();
                        if (resultData.getMedalData() != null) {
                            medalList.add(resultData.getMedalData());
                        } else if (resultData.getLevelData() != null) {
                            totalAddExp += resultData.getLevelData().getExp();
                        } else if (resultData.getCoinData() != null) {
                            // Coin gains are summed while the balance keeps the highest value
                            // seen: increments 10 and 5 with balances 110 and 115 give 15 added
                            // and a balance of 115. Numbers that cannot be parsed count as 0.
                            totalAddCoin += ConvertUtils.convertToInt(resultData.getCoinData().getIncCoin(), 0);
                            int coinValue = ConvertUtils.convertToInt(resultData.getCoinData().getDdCoin(), 0);
                            newCoinValue = Math.max(newCoinValue, coinValue);
                        } else if (resultData.getBatchSetAdTimes() > 0) {
                            // Ad-free times keep the largest value rather than a sum.
                            batchSetAdTimes = Math.max(batchSetAdTimes, resultData.getBatchSetAdTimes());
                        }
                    }
                    if (batchSetAdTimes > 0) {
                        AdFree.updateFreeRemain("batch_set_free_ad", batchSetAdTimes);
                    }
                    LogTaskData logTaskData = new LogTaskData();
                    logTaskData.setExp(totalAddExp);
                    // A coin log is attached only when coins were gained; experience is always
                    // set, possibly to 0.
                    if (totalAddCoin > 0) {
                        logTaskData.setLogCoinData(new LogCoinData(String.valueOf(newCoinValue),
                                String.valueOf(totalAddCoin)));
                    }
                    applyRewardLog(logTaskData);
                    // Posted even when the list is empty; postValue allows this from the request
                    // callback, and the fragment ignores empty lists.
                    getMedalShowLiveData().postValue(medalList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        dismissDialog();
        loadPromotionsTasks();
    }

    /**
     * Pushes the totals into user info, then shows a toast with the experience and the coin
     * increment read back from the log.
     */
    private void applyRewardLog(LogTaskData logTaskData) {
        if (logTaskData != null) {
            LogTaskConverter.Ins.updateUserInfo(logTaskData);
            showRewardToast(logTaskData.getExp(), ConvertUtils.convertToInt(logTaskData.getIncCoin(), 0));
        }
    }

    /**
     * The message gets an experience part and a coin part only for positive amounts, with a
     * separator only when both appear; the coin sound plays only when coins were gained. With 20
     * and 0, only the experience part is added.
     */
    private void showRewardToast(int addExp, int addCoin) {
        StringBuilder sb = new StringBuilder();
        sb.append("奖励领取成功");

        if (addExp > 0) {
            sb.append(" +");
            sb.append(addExp);
            sb.append("经验值");
            if (addCoin > 0) {
                sb.append("，");
            }
        }

        if (addCoin > 0) {
            sb.append(" +");
            sb.append(addCoin);
            sb.append("多多币");

            LogTaskConverter.Ins.playCoinSound();
        }

        ExpToastUtils.showLong(sb.toString());
    }

    /**
     * The checks run in order: first whether everything is already claimed, then whether anything
     * is claimable. Only after both does the dialog show and the claim-all request go out.
     */
    public void getAllPromotionsTaskReward() {
        if (isGotAllTaskReward()) {
            ToastUtils.showShort("奖励已全部领取");
            return;
        }
        if (!hasGetTaskReward()) {
            ToastUtils.showShort("做完任务才可以领取哦~");
            return;
        }
        showDialog();
        AppDepend.Ins.provideDataManager().getAllPromotionsReward(mPromotionsId).enqueue(new HttpCallback<String>() {
            @Override
            public void onFail(String msg, int errorCode) {
                dismissDialog();
                toast(msg, "奖励领取失败");
            }

            @Override
            public void onSuccess(ApiResponse<String> response) {
                handleRewardResult(response.getData());
            }
        });
    }

    /**
     * Created lazily so the fragment can observe it before any claim.
     */
    public MutableLiveData<List<MedalData>> getMedalShowLiveData() {
        if (mMedalShowLiveData == null) {
            mMedalShowLiveData = new MutableLiveData<>();
        }
        return mMedalShowLiveData;
    }

    /**
     * No local check here; the fragment calls this only for achieved, unclaimed tasks.
     */
    public void getOnePromotionsTaskReward(int taskId) {
        showDialog();
        AppDepend.Ins.provideDataManager().getPromotionsReward(taskId).enqueue(new HttpCallback<String>() {
            @Override
            public void onFail(String msg, int errorCode) {
                dismissDialog();
                toast(msg, "奖励领取失败");
            }

            @Override
            public void onSuccess(ApiResponse<String> response) {
                handleRewardResult(response.getData());
            }
        });
    }

    /**
     * True as soon as one non-null task is achieved but not yet claimed; false for a null or empty
     * list.
     */
    public boolean hasGetTaskReward() {
        boolean existTaskToPickUp = false;
        if (mPromotionsTaskList != null) {
            for (PromotionsTaskData taskData : mPromotionsTaskList) {
                if (taskData != null && taskData.isAchieved()) {
                    if (!taskData.isGot()) {
                        existTaskToPickUp = true;
                        break;
                    }
                }
            }
        }
        return existTaskToPickUp;
    }

    /**
     * True only for a non-empty list in which every entry is non-null, achieved and claimed; a
     * single null entry makes it false.
     */
    public boolean isGotAllTaskReward() {
        if (mPromotionsTaskList != null && mPromotionsTaskList.size() > 0) {
            for (PromotionsTaskData taskData : mPromotionsTaskList) {
                if (taskData == null || !taskData.isAchieved() || !taskData.isGot()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The loading view appears only before the first successful load, so reloads after claims or
     * events refresh without hiding the content.
     */
    public void loadPromotionsTasks() {
        if (!tasksLoaded) {
            showLoadingView();
        }
        AppDepend.Ins.provideDataManager().getPromotionsTasks(mPromotionsId).enqueue(new HttpCallback<String>() {
            @Override
            public void onFail(String msg, int errorCode) {
                // Once tasks have loaded before, a failed reload shows the failed view but no
                // toast.
                showFailedView();
                if (!tasksLoaded) {
                    toast("活动已过期或不存在", msg);
                }
            }

            @Override
            public void onSuccess(ApiResponse<String> response) {
                if (response.getData() != null) {
                    try {
                        final JSONObject object = new JSONObject(response.getData());
                        String taskList = JsonUtils.getString(object, "task_list");
                        mPromotionsTaskList = GsonUtils.jsonToList(taskList, PromotionsTaskData.class);
                        // Only a non-empty list counts as loaded; an empty list, missing data or
                        // JSON that cannot be parsed falls through to the empty view.
                        if (!ListUtils.isEmpty(mPromotionsTaskList)) {
                            showContentView();
                            tasksLoaded = true;
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showEmptyView();
            }
        });
    }
}
