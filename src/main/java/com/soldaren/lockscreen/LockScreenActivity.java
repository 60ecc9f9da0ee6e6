/*
 * Concrete lock screen. initView reads the preview flag, wires the LockScreenController, and puts
 * the display view from LockScreenHelper into the container when the saved path names an existing
 * file, otherwise showing an empty-state prompt. Lifecycle calls are forwarded to the display view
 * and broadcasts to the controller. A static weak reference tracks the live instance, so start can
 * finish an old instance before launching a new one.
 */
package com.soldaren.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.FileUtils;

import java.lang.ref.WeakReference;

/**
 * 显示锁屏界面的Activity
 *
 */

public class LockScreenActivity extends BaseLockScreenActivity {
    /**
     * Set in initView and reset in onDestroy only by the instance they point to, so a late
     * onDestroy of an older activity does not clear the newer one's entry.
     */
    private static boolean isActive = false;
    private static final String EXTRA_IS_PREVIEW = "extra_key_is_preview";
    private static WeakReference<LockScreenActivity> instanceRef;

    private BaseDisplayView displayView;
    private FrameLayout displayContainer;
    private LockScreenController lockScreenController;
    /**
     * Preview launches skip the statistics events, here and in the controller.
     */
    private boolean isPreview = false;

    @Override
    protected int getLayoutId() {
        return R.layout.lockscreen_activity_lock_screen;
    }

    @Override
    protected void initView() {
        isActive = true;
        instanceRef = new WeakReference<>(this);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(EXTRA_IS_PREVIEW)) {
                isPreview = intent.getBooleanExtra(EXTRA_IS_PREVIEW, false);
            }
        }

        if (!isPreview) {
            StatisticsHelper.onEvent(this, "EVENT_LOCK_SCREEN_SHOW");
        }

        displayContainer = findViewById(R.id.display_container);

        lockScreenController = findViewById(R.id.lock_screen_controller);
        lockScreenController.setPreview(isPreview);
        // The controller flips the stored voice setting; only a VideoDisplayView reacts, being
        // muted when voice is off.
        lockScreenController.setOnControllerListener(new LockScreenController.OnControllerListener() {
            @Override
            public void onHasVoice(boolean isHasVoice) {
                if (displayView instanceof VideoDisplayView) {
                    ((VideoDisplayView) displayView).setNeedMute(!isHasVoice);
                }
            }
        });
        showDisplayView();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onActionReceived(String action, Intent intent) {
        if (lockScreenController != null) {
            lockScreenController.onActionReceived(action, intent);
        }
    }


    /**
     * Falls back to the empty prompt when getDisplayView returns null or the stored path is not an
     * existing file. The container is cleared first, so it holds only this display view.
     */
    private void showDisplayView() {
        displayView = LockScreenHelper.getDisplayView(this);
        if (displayView == null) {
            showEmptyView();
        } else {
            String path = LockScreenParamsData.getInstance().getPath();
            if (FileUtils.fileExists(path)) {
                displayContainer.removeAllViews();
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                displayContainer.addView(displayView, layoutParams);
                displayView.setPath(path);
            } else {
                showEmptyView();
            }
        }
    }

    /**
     * An empty path means no lock screen has been added yet; otherwise the file is gone, reported
     * as a deleted video for display type 1 and as a deleted image for any other type. A ViewStub
     * can be inflated only once, so this must run at most once per activity.
     */
    private void showEmptyView() {
        ViewStub vs_empty = (ViewStub) findViewById(R.id.empty_stub);
        vs_empty.inflate();
        TextView promptTv = findViewById(R.id.nodata_prompt_tv);
        if (TextUtils.isEmpty(LockScreenParamsData.getInstance().getPath())) {
            promptTv.setText("还未添加锁屏");
        } else {
            if (LockScreenParamsData.getInstance().getDisplayType() == 1) {
                promptTv.setText("视频已被删除");
            } else {
                promptTv.setText("图片已被删除");
            }
        }
    }

    /**
     * After the base class releases its receiver and call listener, the static entry is cleared
     * only if it still points to this instance, then the display view is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (instanceRef != null && instanceRef.get() == this) {
            isActive = false;
            instanceRef.clear();
            instanceRef = null;
        }

        if (displayView != null) {
            displayView.onDestroy();
            displayView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (displayView != null) {
            displayView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (displayView != null) {
            displayView.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (displayView != null) {
            displayView.onStop();
        }
    }

    /**
     * Checks run in order: null context, feature disabled unless previewing, any call state other
     * than idle, then any live instance is finished so only one lock screen stays up.
     * FLAG_ACTIVITY_NEW_TASK is added only for non-activity contexts, which need it to start an
     * activity.
     */
    public static void start(Context context, boolean isPreview) {
        if (context == null) {
            return;
        }

        if (!LockScreenParamsData.getInstance().isEnable() && !isPreview) {
            return;
        }

        // 如果正在打电话，则不显示锁屏
        TelephonyManager telManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if (telManager != null && telManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            return;
        }

        if (instanceRef != null && instanceRef.get() != null) {
            LockScreenActivity activity = instanceRef.get();
            if (!ActivityUtils.isDestroy(activity)) {
                activity.finish();
            }
        }

        if (!isPreview) {
            StatisticsHelper.onEvent(context, "EVENT_LOCK_SCREEN_SHOW_PRE_START");
        }

        Intent intent = new Intent(context, LockScreenActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            intent.putExtra(EXTRA_IS_PREVIEW, isPreview);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
