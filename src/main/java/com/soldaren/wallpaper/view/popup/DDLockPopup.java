/*
 * Shows a full-width lock-screen prompt with a message, a button to the lock settings screen and a
 * preview button. Callers choose normalMode or permissionRequestedMode to set the text and the
 * preview button, and may hide the settings button. Both button listeners pass the kept context to
 * the lock screen service.
 */
package com.soldaren.wallpaper.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnodex.componentbase.lockscreen.LockScreenComponent;
import com.soldaren.wallpaper.R;

/**
 * 文件描述：DDLock应用弹出window
 *
 */

public class DDLockPopup extends PopupWindow {
    private Context context;

    private View contentView;

    private Button settingButton;
    private Button previewButton;
    private TextView messageText;

    public DDLockPopup(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.wallpaperdd_popup_set_ddlock_layout, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.common_color_transparent)));
        setAnimationStyle(R.style.wallpaperdd_menuPopupStyle);

        // Touches that no button consumes land here. The first of them, down included, closes the
        // popup, and returning true stops them going any further.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });

        messageText = (TextView) contentView.findViewById(R.id.set_ddlock_message);
        settingButton = (Button) contentView.findViewById(R.id.btn_show_ddlock_setting_page);
        // settingClickListener and previewClickListener are field initializers, which run after
        // super(context) and before this body, so both are already set here.
        settingButton.setOnClickListener(settingClickListener);
        previewButton = (Button) contentView.findViewById(R.id.btn_preview_ddlock);
        previewButton.setOnClickListener(previewClickListener);
    }

    /**
     * Clears the kept view and context. The button listeners read context, so call this only after
     * the popup is gone.
     */
    public void onDestroy() {
        contentView = null;
        context = null;
    }

    // 隐藏设置锁屏界面按钮
    public void hideSettingBtn() {
        settingButton.setVisibility(View.GONE);
    }

    // 设置锁屏成功文案
    public void normalMode() {
        // The message says setup succeeded and points to the permission settings if the lock
        // screen does not show.
        messageText.setText("锁屏设置成功！如未能正常显示，请参考权限设置：");
        previewButton.setVisibility(View.VISIBLE);
    }

    public void permissionRequestedMode() {
        messageText.setText("锁屏功能需要悬浮窗等权限，请点击权限设置");
        // Hidden here; normalMode shows it again.
        previewButton.setVisibility(View.GONE);
    }

    private View.OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LockScreenComponent.Ins.service().startLockSettingsActivity(context);
            // The settings button closes the popup, while the preview button leaves it open.
            dismiss();
        }
    };


    private View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LockScreenComponent.Ins.service().startLockScreenActivity(context);
        }
    };

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
}
