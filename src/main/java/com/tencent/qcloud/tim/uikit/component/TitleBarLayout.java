package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.soldaren.commonres.view.DDTopBar;
import com.tencent.qcloud.tim.uikit.R;

/**
 * 聊天页标题栏：返回、标题、右侧按钮（默认隐藏，由页面决定是否显示）
 */
public class TitleBarLayout extends DDTopBar {

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRightImageResource(R.drawable.chat_title_bar_more);
        getRightIv().setVisibility(View.GONE);
    }

    public ImageView getRightIcon() {
        return getRightIv();
    }

    public void setOnLeftClickListener(View.OnClickListener listener) {
        setLeftBackClickListener(listener);
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        setRightIvClickListener(listener);
    }
}
