/*
 * A LinearLayout for an app-install ad card whose children come from XML. Their references are
 * resolved in onFinishInflate, so setters called before inflation finishes do nothing. Each setter
 * ignores a zero resource, empty text or a null listener and keeps the previous content. The close
 * button is made visible only once a close listener is set.
 */
package com.soldaren.commonres.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.soldaren.commonres.R;

/***
 * 广告应用安装视图
 *
 */

public class InstallAppView extends LinearLayout {
    private ImageView adIcon;
    private TextView appNameTv;
    private TextView appDescTv;
    private ImageView closeIv;
    private TextView installBtn;

    /**
     * Only the XML inflation constructor exists, matching the child lookups in onFinishInflate.
     */
    public InstallAppView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView getAdIcon() {
        return adIcon;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A missing id leaves the field null, and the null checks in the setters then skip the
        // call.
        adIcon = (ImageView) findViewById(R.id.ad_icon);
        appNameTv = (TextView) findViewById(R.id.app_name);
        appDescTv = (TextView) findViewById(R.id.app_des);
        closeIv = (ImageView) findViewById(R.id.ad_close_iv);
        installBtn = (TextView) findViewById(R.id.install_btn);
    }

    public void setAdIcon(@DrawableRes int resId) {
        if (adIcon == null || resId == 0) {
            return;
        }
        adIcon.setImageResource(resId);
    }

    public void setAppDesc(String text) {
        if (appDescTv == null || TextUtils.isEmpty(text)) {
            return;
        }
        appDescTv.setText(text);
    }

    public void setAppName(String text) {
        if (appNameTv == null || TextUtils.isEmpty(text)) {
            return;
        }
        appNameTv.setText(text);
    }

    /**
     * 设置关闭的响应事件
     */
    public void setOnCloseListener(OnClickListener listener) {
        if (closeIv == null || listener == null) {
            return;
        }
        closeIv.setVisibility(VISIBLE);
        closeIv.setOnClickListener(listener);
    }

    /**
     * 设置View的左、右边距
     */
    public void setPadding(int left, int right) {
        // A negative value on either side rejects the whole call. Otherwise top and bottom become
        // 0, so setPadding(16, 24) gives padding of 16, 0, 24, 0.
        if (left < 0 || right < 0) {
            return;
        }
        setPadding(left, 0, right, 0);
    }
}
