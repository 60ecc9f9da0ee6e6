package com.soldaren.wallpaper.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.soldaren.wallpaper.R;

/**
 * 未登录时上传前的选择弹窗：QQ 登录、微信登录或不登录直接上传。
 * 弹窗关闭后由调用者通过 getClilckID() 取得用户点击的按钮 id，未点击按钮时为 0。
 */
public class UserLoginPopup extends PopupWindow {

    private int clickId = 0;

    public UserLoginPopup(Activity activity) {
        super(activity);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.wallpaperdd_popup_user_login, null);
        View.OnClickListener listener = v -> {
            clickId = v.getId();
            dismiss();
        };
        contentView.findViewById(R.id.login_by_qq).setOnClickListener(listener);
        contentView.findViewById(R.id.login_by_wechat).setOnClickListener(listener);
        contentView.findViewById(R.id.no_login).setOnClickListener(listener);
        contentView.setOnClickListener(v -> dismiss());

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public int getClilckID() {
        return clickId;
    }
}
