/*
 * Shows a full-screen dialog with one medal's icon, name and description; it can only be built
 * through its Builder, because the constructor is private. Builder.show() skips destroyed
 * activities and logs a statistics event after showing. The my-medal button logs its own event,
 * navigates unless the click came too soon after the previous one, and always dismisses.
 */
package com.soldaren.wallpaper.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.base.dialog.BaseDialog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.commonres.utils.GlideRequestOptions;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.utils.CommonUtils;

public class MedalDetailDialog extends BaseDialog {
    /**
     * Read in initView for the medal data and in onMyMedalClick for the activity.
     */
    private Builder builder = null;

    public static class Builder {
        Activity activity;
        MedalData medalData;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public MedalDetailDialog create() {
            return new MedalDetailDialog(activity, this);
        }

        public Builder setMedalData(MedalData medalData) {
            this.medalData = medalData;
            return this;
        }

        public void show() {
            try {
                // A destroyed activity gets no dialog and no event; any exception from create or
                // show is swallowed.
                if (!ActivityUtils.isDestroy(activity)) {
                    create().show();

                    // Logged only after show() returned without throwing.
                    StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_MEDAL_DETAIL_DIALOG", "show");
                }
            } catch (Exception e) {

            }
        }
    }

    private MedalDetailDialog(@NonNull Context context, Builder builder) {
        super(context);
        this.builder = builder;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_dialog_medal_detail;
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onMyMedalClick(View v) {
        // Logged before the fast-click check, so every tap is counted even when navigation is
        // skipped.
        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_MEDAL_DETAIL_DIALOG", "click_my_medal");

        if (!CommonUtils.isFastClick()) {
            // A click that CommonUtils.isFastClick flags skips navigation, but the dialog still
            // dismisses.
            RouterManger.userMedal(builder.activity, true);
        }

        dismiss();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.close_iv).setOnClickListener(v -> onCloseClick(v));
        findViewById(R.id.my_medal_tv).setOnClickListener(v -> onMyMedalClick(v));
    }

    @Override
    protected void initView() {
        ImageView logo = findViewById(R.id.medal_logo_iv);
        TextView name = findViewById(R.id.medal_name_tv);
        TextView intro = findViewById(R.id.medal_desc_tv);

        // With no Builder or no medal data, the views keep their layout contents.
        if (builder == null) {
            return;
        }

        MedalData data = builder.medalData;
        if (data == null) {
            return;
        }

        GlideImageLoader.bindImage(getContext(), data.getIcon(), logo, GlideRequestOptions.getTransparentOptions());
        name.setText(data.getName());
        intro.setText(data.getIntro());
    }

    @Override
    protected void initWindow() {
        Window window =  getWindow();

        WindowManager.LayoutParams wl =  window.getAttributes();

        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;

        window.setAttributes(wl);

        // The back key closes it, but touches outside do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
}
