/*
 * Full-screen host for GuideView, started in a new task through the static show and dismiss
 * helpers. Each intent carries an option. Show with a GuideUiConfig keeps or refreshes the guide;
 * dismiss, or a missing config, finishes the activity. The guide is built in onResume, slides in,
 * then starts its repeating animation, which pauses, resumes and stops with the activity's
 * lifecycle. The close button, or any touch the guide does not consume, finishes the activity.
 */
package com.soldaren.core.permissioncompat.guide;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.soldaren.core.permissioncompat.R;

public class PermissionGuideActivity extends AppCompatActivity {
    private static final String TAG = "PermissionGuideActivity";
    /**
     * 传递引导类型
     */
    private static final String EXTRA_TYPE = "guide_type";

    /**
     * Key for the Parcelable GuideUiConfig; loadConfig reads only this key and EXTRA_OPTION.
     */
    private static final String EXTRA_CONFIG = "guide_config";
    /**
     * 动画 开始 结束  Extra
     */
    private static final String EXTRA_OPTION = "guide_option";

    /**
     * 动画 开始 结束 选项
     */
    private static final int OPTION_SHOW = 1;
    private static final int OPTION_DISMISS = 0;
    private static final String EXTRA_RECT = "guide_rect";

    private GuideView guideView;
    private GuideUiConfig config;

    /**
     * Returns true only for the show option with a config present. A missing option counts as
     * dismiss, so an intent without extras closes the activity. The config field is replaced only
     * on the show path.
     */
    private boolean loadConfig(Intent intent) {
        if (intent != null) {
            int option = intent.getIntExtra(EXTRA_OPTION, OPTION_DISMISS);
            if (option == OPTION_DISMISS) {
                return false;
            }
            config = intent.getParcelableExtra(EXTRA_CONFIG);
            return config != null;
        }
        return false;
    }

    /**
     * onResume calls this only while guideView is null, so the guide is set up once per view
     * instance.
     */
    private void setupGuide() {
        guideView = findViewById(R.id.permission_guide_view);
        if (config != null) {
            guideView.applyConfig(config);
        }
        guideView.setRepeating(true);
        guideView.setListener(new GuideView.GuideListener() {
            @Override
            public void onProgressChange(float progress) {
            }

            @Override
            public void onCloseClick() {
                finish();
            }
        });
        // 进入动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(guideView,
                "translationY",
                getResources().getDimension(R.dimen.permissioncompat_guide_view_contain_outer_height),
                0);
        // Together with the translation above, the guide rises from one container height below its
        // place and fades from half to full opacity over 300 ms.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(guideView, "alpha", 0.5f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator, alpha);
        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator());
        set.start();
        // Starts the tutorial 500 ms later, after the 300 ms entry has ended. The null check
        // covers the activity being destroyed in between, since onDestroy clears guideView.
        guideView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (guideView != null) {
                    guideView.startAnimation();
                }
            }
        }, 500);
    }

    /**
     * 显示权限引导
     *
     * @param context Context
     * @param config  GuideUiConfig
     */
    public static void show(@NonNull Context context, GuideUiConfig config) {
        Intent intent = new Intent(context, PermissionGuideActivity.class);
        // 这里的标志位设定，是设定该Activity在单独的task中启动
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra(EXTRA_CONFIG, config);
        intent.putExtra(EXTRA_OPTION, OPTION_SHOW);
        context.startActivity(intent);
    }

    /**
     * 关闭权限引导
     *
     * @param context Context
     */
    public static void dismiss(@NonNull Context context) {
        // Sends an intent whose only extra is the dismiss option, so whichever instance receives
        // it, in onCreate or onNewIntent, finishes.
        Intent intent = new Intent(context, PermissionGuideActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra(EXTRA_OPTION, OPTION_DISMISS);
        context.startActivity(intent);
    }

    /**
     * Builds a config from only rect and type, so no app name, icon or title override is applied.
     */
    public static void show(@NonNull Context context, Rect rect, int type) {
        Intent intent = new Intent(context, PermissionGuideActivity.class);
        // 这里的标志位设定，是设定该Activity在单独的task中启动
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_RECT, rect);
        intent.putExtra(EXTRA_CONFIG, new GuideUiConfig().setRect(rect).setType(type));
        intent.putExtra(EXTRA_OPTION, OPTION_SHOW);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        // overridePendingTransition must follow finish for the fade to apply to the closing
        // transition.
        super.finish();
        // 关闭窗口的动画
        overridePendingTransition(R.anim.permissioncompat_fade_in, R.anim.permissioncompat_fade_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 显示窗口的动画
        overridePendingTransition(R.anim.permissioncompat_fade_in, R.anim.permissioncompat_fade_out);
        setContentView(R.layout.permissioncompat_activity_permission_guide);
        // An intent lacking the show option or a config ends the activity straight away.
        if (!loadConfig(getIntent())) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (guideView != null) {
            // Cancels the running pass so it cannot restart. Clearing guideView makes the delayed
            // start in setupGuide skip.
            guideView.stopAnimation();
            guideView = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent: ");
        if (!loadConfig(intent)) {
            finish();
        } else if (guideView != null) {
            // Only the new config is applied; the animation keeps running from its current point.
            guideView.applyConfig(config);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (guideView != null) {
            guideView.pauseAnimation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume builds the guide; later resumes continue the pass that onPause paused.
        if (guideView == null) {
            setupGuide();
        } else {
            guideView.resumeAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event not consumed by a child view closes the guide.
        finish();
        return true;
    }

}
