/*
 * Singleton in-memory cache of blocked user IDs that mirrors the IM SDK's friendship black list.
 * loadBlackList fills the set once; addBlack and deleteBlack call the SDK and update the set from
 * the success results; isAddedBlack only reads the set. The loaded and loading flags gate
 * everything: while a load is in flight, add and delete are dropped, and before the first load
 * completes, the first add or delete starts a load and is not carried out itself. logout clears
 * the state and bumps generation, so SDK callbacks from a load started before logout are ignored.
 */
package com.soldaren.component.chat;

import android.text.TextUtils;

import com.soldaren.common.utils.ToastUtils;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.local.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BlackManager {
    private static final String TAG = BlackManager.class.getSimpleName();

    private boolean loaded;

    private boolean loading;

    /**
     * Counter bumped by logout; each load captures it so results from a previous session can be
     * told apart.
     */
    private int generation;

    private final Set<String> blackSet = new HashSet<>();

    public void addBlack(String identifier) {
        // Requests made while the list is loading are dropped, not queued.
        if (loading) {
            return;
        }
        // For example, the first addBlack("u1") after start or logout only starts loadBlackList
        // and returns, so "u1" is not blocked until the caller tries again.
        if (!loaded) {
            loadBlackList();
            return;
        }
        if (TextUtils.isEmpty(identifier)) {
            return;
        }
        List<String> list = new ArrayList<>();
        list.add(identifier);
        V2TIMManager.getFriendshipManager().addToBlackList(list, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "addBlackList err code = " + code + ", desc = " + desc);
                ToastUtils.showShort("加入黑名单失败");
            }

            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> resultList) {
                ToastUtils.showShort("加入黑名单成功");
                if (resultList != null) {
                    for (V2TIMFriendOperationResult result : resultList) {
                        if (result != null) {
                            // The set is filled from the IDs the SDK reports back, not from the
                            // identifier argument.
                            blackSet.add(result.getUserID());
                        }
                    }
                }
            }
        });
    }

    /**
     * Empties the set but leaves loaded true, so later add or delete calls do not reload from the
     * SDK.
     */
    public void clear() {
        blackSet.clear();
    }

    public void deleteBlack(String identifier) {
        if (loading) {
            return;
        }
        if (!loaded) {
            loadBlackList();
            return;
        }
        if (TextUtils.isEmpty(identifier)) {
            return;
        }
        List<String> list = new ArrayList<>();
        list.add(identifier);
        V2TIMManager.getFriendshipManager().deleteFromBlackList(list, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "deleteBlackList err code = " + code + ", desc = " + desc);
                ToastUtils.showShort("取消黑名单失败");
            }

            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> resultList) {
                ToastUtils.showShort("取消黑名单成功");
                if (resultList != null) {
                    for (V2TIMFriendOperationResult result : resultList) {
                        if (result != null) {
                            // Removes the IDs the SDK reports as unblocked.
                            blackSet.remove(result.getUserID());
                        }
                    }
                }
            }
        });
    }

    public boolean isAddedBlack(String identifier) {
        return blackSet.contains(identifier);
    }

    /**
     * Holder class defers creating the instance until the first getInstance call; JVM class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        private final static BlackManager instance = new BlackManager();
    }

    public static BlackManager getInstance() {
        return BlackManager.InstanceHolder.instance;
    }

    private BlackManager() {
    }

    public void loadBlackList() {
        if (!loaded && !loading) {
            loading = true;
            // Captures the session counter. For example, a load starts at generation 0 and logout
            // raises it to 1; when the callback then arrives, 0 != 1 and it returns without
            // touching the set or the flags.
            final int gen = generation;
            V2TIMManager.getFriendshipManager().getBlackList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
                @Override
                public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfos) {
                    if (gen != generation) {
                        return;
                    }
                    // A null or empty list still completes the load, leaving an empty set marked
                    // as loaded.
                    if (v2TIMFriendInfos != null && v2TIMFriendInfos.size() > 0) {
                        for (V2TIMFriendInfo info : v2TIMFriendInfos) {
                            if (info != null) {
                                blackSet.add(info.getUserID());
                            }
                        }
                    }
                    loading = false;
                    loaded = true;
                }

                @Override
                public void onError(int i, String s) {
                    if (gen != generation) {
                        return;
                    }
                    loading = false;
                    // Keeping loaded false lets the next add, delete or load call try fetching the
                    // list again.
                    loaded = false;
                    TUIKitLog.e(TAG, "getBlackList err code = " + i + ", desc = " + s);
                }
            });
        }
    }

    public void logout() {
        loaded = false;
        loading = false;
        // Must come before any new load so callbacks from the old session are recognised as stale.
        generation++;
        blackSet.clear();
    }

    /**
     * put and remove change only the local set and make no SDK call.
     */
    public void put(String identifier) {
        blackSet.add(identifier);
    }

    public void remove(String identifier) {
        blackSet.remove(identifier);
    }
}
