/*
 * Shows each newly earned medal as a celebration dialog, one at a time, and keeps a per-user local
 * flag so a medal is celebrated only once. The three showMedalDialog overloads narrow their input
 * to a flat list. The last overload filters out medals already flagged, queues the rest, flags and
 * logs them, and starts the chain. showNext pops one medal, shows a MedalGotDialog, and is called
 * again from that dialog's dismiss listener. All of this runs on one shared singleton whose
 * pendingQueue and showing flag make up the chain's state.
 */
package com.soldaren.wallpaper.ui.medal;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.model.medal.MedalDetailData;
import com.soldaren.wallpaper.model.medal.MedalListData;
import com.soldaren.wallpaper.model.medal.UserMedalData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.view.popup.ShareBottomPopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

public class MedalDialogManage {

    private static final String TAG = "MedalDialogManage";
    /**
     * Each key combines the current user id with a medal id. Each account on a device therefore
     * keeps its own got-medal flags.
     */
    private static final String GOT_MEDAL_PREF_FORMAT = "pref_user_got_medal_suid_%1$s_mediaid_%2$s";

    /**
     * Created lazily by enqueue2, and set back to null whenever a chain ends or is broken, so a
     * fresh queue is built for the next chain.
     */
    private Queue<MedalData> pendingQueue = null;
    /**
     * Set to true when showNext starts and back to false when the chain ends; while true, new
     * showMedalDialog requests are ignored.
     */
    private boolean showing = false;

    private void enqueue2(MedalData data) {
        if (pendingQueue == null) {
            pendingQueue = new LinkedList<>();
        }
        // Duplicates are judged by MedalData.equals, so a medal listed twice yields only one
        // dialog.
        if (!pendingQueue.contains(data)) {
            pendingQueue.add(data);
        }
    }

    private void clearQueue() {
        if (pendingQueue != null) {
            pendingQueue.clear();
            pendingQueue = null;
        }
    }

    /**
     * Each call consumes exactly one medal; the next call comes from the dismiss listener, so
     * dialogs appear strictly one after another. The chain is dropped as a whole if the queue is
     * empty, the activity is gone, or the fragment manager has already saved state, since fragment
     * transactions are refused after that point.
     */
    private void showNext(final FragmentActivity activity) {
        showing = true;
        if (pendingQueue == null || pendingQueue.size() == 0 || ActivityUtils.isDestroy(activity)) {
            showing = false;
            clearQueue();
            return;
        }
        try {
            MedalData medalData = pendingQueue.poll();
            if (medalData == null) {
                showNext(activity);
                return;
            }
            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            if (supportFragmentManager == null || supportFragmentManager.isStateSaved()) {
                showing = false;
                clearQueue();
                return;
            }
            final MedalGotDialog dialog = MedalGotDialog.newInstance(medalData);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // The detail button in the dialog sets this flag. Following it opens the medal
                    // screen, so the remaining queued medals are discarded instead of shown.
                    if (dialog.isBreakDialogQueue()) {
                        showing = false;
                        clearQueue();
                    } else {
                        showNext(activity);
                    }
                }
            });
            dialog.show(supportFragmentManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The nested holder class is initialised only on the first getInstance call, which creates the
     * single shared manager lazily.
     */
    private static class SingletonHolder {
        private static final MedalDialogManage INSTANCE = new MedalDialogManage();
    }

    public static MedalDialogManage getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns false for any medal this user has never flagged, because false is the default passed
     * to the preference lookup.
     */
    public static boolean isGotMedal(int medalId) {
        String key = String.format(Locale.getDefault(),
                GOT_MEDAL_PREF_FORMAT,
                WallpaperLoginUtils.getInstance().getUserId(),
                medalId);
        return SPUtils.loadPrefBoolean(BaseApplication.getContext(), key, false);
    }

    /**
     * Writes the local flag first and then enqueues the server log call with a null callback, so
     * the request's outcome is not acted on. A null medal does nothing.
     */
    public static void markMedalGot(MedalData data) {
        if (data != null) {
            setGotMedal(data.getId());
            AppDepend.Ins.provideDataManager().logGetMedal(data.getId()).enqueue(null);
        }
    }

    public static void setGotMedal(int medalId) {
        String key = String.format(Locale.getDefault(),
                GOT_MEDAL_PREF_FORMAT,
                WallpaperLoginUtils.getInstance().getUserId(),
                medalId);
        SPUtils.savePrefBoolean(BaseApplication.getContext(), key, true);
    }

    /**
     * Opens the share sheet anchored at locationView. The activity is checked again inside the
     * selection callback because it may have been destroyed while the sheet was open. Nothing is
     * shared when no user data is available.
     */
    public static void shareMedal(final Activity activity, View locationView, final MedalData medalData) {
        if (ActivityUtils.isDestroy(activity) || locationView == null) {
            return;
        }
        new ShareBottomPopupWindow.Builder(activity)
                .setOnMediaSelectListener(new ShareBottomPopupWindow.OnMediaSelectListener() {
                    @Override
                    public void onMediaSelect(ShareBottomPopupWindow wind, ShareMedia media) {
                        if (ActivityUtils.isDestroy(activity) || medalData == null) {
                            ToastUtils.showShort("分享失败");
                            return;
                        }

                        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
                        if (userData != null) {
                            WallpaperShareUtils.shareMedal(activity,
                                    medalData.getIcon(),
                                    userData.getName(),
                                    medalData.getId(),
                                    userData.getSuid(),
                                    media);
                        }
                    }
                })
                .setLocationView(locationView)
                .show();
    }

    /**
     * Does nothing unless a user is logged in and has medal data; it then forwards that data's
     * newly got medal list.
     */
    public static void showMedalDialog(Activity activity) {
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            return;
        }
        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        if (userData == null) {
            return;
        }
        UserMedalData medalData = userData.getUserMedalData();
        if (medalData == null) {
            return;
        }
        showMedalDialog(activity, medalData.getNewGotMedalList());
    }

    /**
     * Flattens the grouped medal list, keeping only medals that are achieved but not yet marked
     * got.
     */
    public static void showMedalDialog(Activity activity, MedalDetailData medalDetailData) {
        if (medalDetailData == null) {
            return;
        }
        ArrayList<MedalListData> medalList = medalDetailData.getMedalList();
        if (ListUtils.isEmpty(medalList)) {
            return;
        }

        List<MedalData> list = new ArrayList<>();
        for (MedalListData data : medalList) {
            if (data == null) {
                continue;
            }
            ArrayList<MedalData> medalDataList = data.getMedalList();
            if (ListUtils.isEmpty(medalDataList)) {
                continue;
            }
            for (MedalData medalData : medalDataList) {
                if (medalData == null) {
                    continue;
                }
                if (!medalData.isAchieved()) {
                    continue;
                }
                if (medalData.isGot()) {
                    continue;
                }
                list.add(medalData);
                // The got flag is changed on the shared objects themselves, so a later pass over
                // the same data skips these medals.
                medalData.setGot(true);
            }
        }
        // Ordering follows MedalData's own compareTo, which sets the order in which the dialogs
        // appear.
        Collections.sort(list);
        showMedalDialog(activity, list);
    }

    public static void showMedalDialog(Activity activity, List<MedalData> medalDatas) {
        if (ListUtils.isEmpty(medalDatas)) {
            return;
        }
        if (activity == null) {
            // A null activity falls back to the application's current activity, which must still
            // be a live FragmentActivity.
            activity = BaseApplication.getCurrentActivity();
        }
        if (ActivityUtils.isDestroy(activity)) {
            return;
        }
        if (!(activity instanceof FragmentActivity)) {
            return;
        }

        MedalDialogManage instance = MedalDialogManage.getInstance();
        // While a chain is running, the whole list is dropped without being flagged or logged, so
        // those medals can still be shown by a later call.
        if (instance.showing) {
            return;
        }

        for (MedalData medalData : medalDatas) {
            if (medalData == null) {
                continue;
            }
            // A new medal is flagged and logged as soon as it is queued, before its dialog
            // appears. As a result it is not offered again even if the chain is later abandoned.
            // Medals already flagged are only logged again.
            if (!isGotMedal(medalData.getId())) {
                instance.enqueue2(medalData);
                markMedalGot(medalData);
            } else {
                AppDepend.Ins.provideDataManager().logGetMedal(medalData.getId()).enqueue(null);
            }
        }
        instance.show(((FragmentActivity) activity));
    }

    public void show(FragmentActivity activity) {
        // Guards against starting a second chain on top of one already running.
        if (showing) {
            return;
        }
        showNext(activity);
    }

    private MedalDialogManage() {
    }
}
