/*
 * Asks the user to confirm quitting the app, showing a native ad inside the dialog. show() sets
 * the static isQuitAdShowing flag and loads the ad into adView, and onStop clears the flag.
 * Confirming records total use duration, dismisses, finishes the host activity and ends the
 * process.
 */
package com.soldaren.wallpaper.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.base.dialog.BaseDialog;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.nativead.QuitAppNativeAd;
import com.soldaren.wallpaper.kernel.App;

public class QuitAppDialog extends BaseDialog {
    /**
     * Static, so other code can read it; true from show until the dialog stops.
     */
    public static boolean isQuitAdShowing = false;

    private static final String TAG = "QuitAppDialog";

    private RelativeLayout adView;

    public QuitAppDialog(Context context) {
        super(context);
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onOkClick(View v) {
        // Must run before the process is killed below, since nothing after killProcess is reached.
        App.totalUseDuration();

        dismiss();
        if (mActivity != null) {
            mActivity.finish();
        }

        try {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initWindow() {
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initView() {
        adView = findViewById(R.id.wallpaperdd_quit_ad_view);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.wallpaperdd_quit_button_cancel).setOnClickListener(v -> onCancelClick(v));
        findViewById(R.id.wallpaperdd_quit_button_ok).setOnClickListener(v -> onOkClick(v));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_dialog_quit_app;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isQuitAdShowing = false;
        DDLog.d(TAG, "onStop()");
    }

    @Override
    public void show() {
        // The ad is requested anew on every show, into the view found in initView.
        super.show();
        isQuitAdShowing = true;
        QuitAppNativeAd quitAppNativeAd = new QuitAppNativeAd("退出App");
        quitAppNativeAd.convert(mActivity, adView, 0);
    }
}
