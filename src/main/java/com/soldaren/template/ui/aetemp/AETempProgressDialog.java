/*
 * Shows a centered popup holding a donut progress view that ignores touches and focus. The show,
 * setProgress and release methods post their work to the main thread through AppExecutors, so
 * callers on other threads can use them. Showing again first dismisses any open popup, so at most
 * one popup is held at a time.
 */
package com.soldaren.template.ui.aetemp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.ui.view.DownloadProgressView;
import com.soldaren.common.ui.view.popup.CenterPopupWindow;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.template.R;

public class AETempProgressDialog {

    private DownloadProgressView progressView;

    private CenterPopupWindow popupWindow;

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private void updateProgress(int progress) {
        if (progressView != null) {
            progressView.setDonut_progress(progress);
        }
    }

    /**
     * The content view is a 100 dp square, converted to pixels.
     */
    private void showPopup(Activity activity) {
        dismissPopup();

        View root = View.inflate(activity, R.layout.template_dialog_ae_temp_record, null);

        int size = (int) DensityUtils.dp2px(100);
        root.setLayoutParams(new ViewGroup.LayoutParams(size, size));

        progressView = root.findViewById(R.id.progress_pb);

        popupWindow = new CenterPopupWindow.Builder(activity)
                .setContentView(root)
                .setOutsideTouchable(false)
                .setTouchable(false)
                .setFocusable(false)
                .build();
        popupWindow.show();
    }

    /**
     * Reads the fields directly without posting, so right after show() it can still return false
     * until the posted task has run.
     */
    public boolean isShow() {
        return popupWindow != null &&
                progressView != null &&
                popupWindow.isShowing();
    }

    public void show(Activity activity) {
        AppExecutors.getInstance().mainThread().execute(() -> {
            showPopup(activity);
        });
    }

    public void setProgress(int progress) {
        AppExecutors.getInstance().mainThread().execute(() -> {
            updateProgress(progress);
        });
    }

    public void release() {
        AppExecutors.getInstance().mainThread().execute(this::dismissPopup);
    }
}
