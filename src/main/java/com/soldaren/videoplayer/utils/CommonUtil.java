package com.soldaren.videoplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器用到的小工具
 */
public class CommonUtil {

    /**
     * view 为空时不设置
     */
    public static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * 毫秒转成 mm:ss，超过一小时为 h:mm:ss
     */
    public static String stringForTime(int timeMs) {
        return TimeUtils.stringForTime(timeMs);
    }

    /**
     * 从 context 一层层找到 Activity，找不到返回 null
     */
    public static Activity scanForActivity(Context context) {
        return ActivityUtils.getActivityByContext(context);
    }

    /**
     * 全屏时隐藏标题栏和状态栏
     */
    public static void hideActionBar(Context context) {
        Activity activity = scanForActivity(context);
        if (activity == null) {
            return;
        }
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setShowHideAnimationEnabled(false);
                actionBar.hide();
            }
        }
        Window window = activity.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 退出全屏时恢复标题栏和状态栏
     */
    public static void showActionBar(Context context) {
        Activity activity = scanForActivity(context);
        if (activity == null) {
            return;
        }
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setShowHideAnimationEnabled(false);
                actionBar.show();
            }
        }
        Window window = activity.getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 复制一份列表，遍历时回调里增删监听不会影响遍历
     */
    public static <T> List<T> getSnapshot(List<T> list) {
        if (list == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list);
    }
}
