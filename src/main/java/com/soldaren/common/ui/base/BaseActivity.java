/*
 * Gives every activity shared lifecycle handling: debug logging, page statistics, share result
 * forwarding, an optional push start, a reusable loading dialog and status bar styling. onCreate
 * creates the statistics proxy, starts the push agent only once privacy is agreed, then styles the
 * status bar; onResume and onPause feed the proxy, and onDestroy releases the proxy and share
 * state and drops the skin listener. The status bar follows the current skin only when a subclass
 * returns true from isThemeStatusBar; in that case it is reapplied on every skin change through
 * the listener.
 */
package com.soldaren.common.ui.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.share.ShareHelper;
import com.soldaren.common.skin.SkinData;
import com.soldaren.common.skin.SkinManager;
import com.soldaren.common.statistics.ActivityPageStatisticsProxy;
import com.soldaren.common.ui.view.LoadingDialog;
import com.soldaren.common.utils.StatusBarUtils;
import com.umeng.message.PushAgent;

/**
 * Activity基类
 */
@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity implements SkinManager.OnSkinChangeListener {
    /**
     * Built from the runtime class, so log lines carry the subclass name rather than BaseActivity.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Assigned in onCreate; it gives subclasses and their inner classes a typed reference to the
     * activity.
     */
    protected BaseActivity mActivity;
    /**
     * Exists only between onCreate and onDestroy; the lifecycle methods check for null so calls
     * outside that window do nothing.
     */
    private ActivityPageStatisticsProxy activityPageStatisticsProxy;
    /**
     * Created on first show and discarded on dismiss, so the next show after a dismiss builds a
     * new instance.
     */
    private LoadingDialog mLoadingDialog = null;

    protected void dismissLoadingDialog()
    {
        if (mLoadingDialog != null)
        {
            mLoadingDialog.dismissDialog();
            mLoadingDialog = null;
        }
    }

    protected void initStatusBar()
    {
        // Theme path: translucent bar, icon mode from the current skin, and a listener so later
        // skin changes are reapplied.
        if (isThemeStatusBar())
        {
            setTranslucentStatusBar();
            setStatusBarMode(SkinManager.getInstance().getCurSkinData());
            // Removed in onDestroy, which stops the skin manager from holding this activity after
            // it is destroyed.
            SkinManager.getInstance().addSkinChangeListener(this);
        } else {
            // Without the theme flag, only these two app variants get a light, solid white bar;
            // every other app keeps the window's default.
            if (BaseApplication.isVideoDeskApp() || BaseApplication.isWallpaperApp()) {
                StatusBarUtils.setStatusBarLightMode(this);
                StatusBarUtils.setColorNoTranslucent(this, ContextCompat.getColor(this, android.R.color.white));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after super so fragments still get the result, and the share helper can also handle
        // replies from share flows.
        ShareHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DDLog.d(TAG, "onCreate");
        mActivity = this;
        activityPageStatisticsProxy = new ActivityPageStatisticsProxy(this);

        // Push start happens only after privacy consent, and any exception is printed so onCreate
        // can still reach initStatusBar.
        try {
            if (BaseApplication.getBaseApplication().isAgreePrivacy()) {
                PushAgent.getInstance(this).onAppStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after super.onCreate, when the window exists, so the flags and colours can be
        // applied.
        initStatusBar();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        DDLog.d(TAG, "onDestroy");
        if (activityPageStatisticsProxy != null)
        {
            activityPageStatisticsProxy.onDestroy();
            activityPageStatisticsProxy = null;
        }
        ShareHelper.onDestroy(this);

        // Called even when the listener was never added, for example when isThemeStatusBar is
        // false.
        SkinManager.getInstance().removeSkinChangeListener(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        DDLog.d(TAG, "onPause");
        if (activityPageStatisticsProxy != null)
        {
            activityPageStatisticsProxy.onPause();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        DDLog.d(TAG, "onResume");
        if (activityPageStatisticsProxy != null)
        {
            activityPageStatisticsProxy.onResume();
        }
    }

    @Override
    public void onSkinChange(SkinManager skinManager, SkinData curSkinData)
    {
        setStatusBarMode(curSkinData);
    }

    protected void setStatusBarMode(SkinData curSkinData)
    {
        // Dark mode is chosen only for a non-null, non-default skin that reports dark mode; a null
        // or default skin falls back to light mode.
        if (curSkinData != null && !curSkinData.isDefault && curSkinData.isDarkMode())
        {
            StatusBarUtils.setStatusBarDarkMode(this);
        } else {
            StatusBarUtils.setStatusBarLightMode(this);
        }
    }

    protected void setTranslucentStatusBar()
    {
        Window window = getWindow();
        if (window != null) {
            // From Lollipop on, the window draws a transparent bar and lays content out under it;
            // KitKat gets only the translucent status flag; older versions are left unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                View decor = window.getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    /**
     * Reuses the held dialog if one exists, so repeated calls show the same instance with the new
     * text.
     */
    protected void showLoadingDialog(String charSequence, boolean canBack)
    {
        if (mLoadingDialog == null)
        {
            mLoadingDialog = new LoadingDialog();
        }
        mLoadingDialog.showDialog(this, charSequence, canBack);
    }

    /**
     * Hook for subclasses; returning true switches initStatusBar to the skin-driven path.
     */
    protected boolean isThemeStatusBar()
    {
        return false;
    }
}
