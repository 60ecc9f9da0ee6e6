/*
 * Builds a horizontal sign-in strip with one SignItemView per day, joined by line segments that
 * share the leftover width. setSignDataList rebuilds the strip from a list. Each day's click goes
 * through SignInItemClickListener, which calls the OnSignClickListener only when today is not yet
 * signed. The first constructed instance loads a typeface from assets into a static field, and
 * SignItemView reads that field when it binds its views.
 */
package com.soldaren.wallpaper.ui.level.view.signin;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.model.level.SignData;

import java.util.List;

/**
 * 横向排列签到项并以连线相隔的签到View
 *
 */
public class SignInView extends LinearLayout {
    /**
     * Loaded once by the first constructor and shared by all instances. SignItemView applies it
     * only if it is already set, so items created before any SignInView keep the default font.
     */
    public static Typeface mSignTTF;

    private OnSignClickListener signClickListener;

    public interface OnSignClickListener{
        void onSignIn();
    }

    public SignInView(Context context) {
        this(context, null);
    }

    public SignInView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignInView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (mSignTTF == null) {
            mSignTTF = Typeface.createFromAsset(context.getAssets(), "fonts/user_sign.ttf");
        }

        setOrientation(HORIZONTAL);
        // Clipping is off so children may draw beyond their own bounds and the padding.
        setClipChildren(false);
        setClipToPadding(false);
    }

    private class SignInItemClickListener implements OnClickListener {
        private SignData signData = null;

        public SignInItemClickListener(SignData signData) {
            this.signData = signData;
        }

        @Override
        public void onClick(View view) {
            if(signData == null){
                return;
            }
            if (signData.isToday()) {
                if (signData.getSignIn()) {
                    // 今日已经签到
                    ToastUtils.showShort("今日已签到");
                } else {
                    // 今日未签到
                    if (signClickListener != null) {
                        signClickListener.onSignIn();
                    }
                }
            } else if (signData.isAfter()) {
                ToastUtils.showShort("当日签到后可获得奖励");
            } else if (signData.isBefore()) {
                if (signData.getSignIn()) {
                    //签到过
                    ToastUtils.showShort("当日已签到获得奖励");
                } else {
                    // 未签到过
                    ToastUtils.showShort("当日未签到");
                }
            }

        }
    }

    private void addLineView(SignData signData){
        SignLineView lineView = new SignLineView(getContext());
        // Each line is 1dp tall, 15dp below the top, and takes weight 1 of the width left after
        // the wrap-content items.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) DensityUtils.dp2px(1f));
        params.topMargin = (int) DensityUtils.dp2px(15f);
        params.weight = 1;
        lineView.setLayoutParams(params);
        // A line is drawn as signed when the day after it is signed or is today, e.g. for [past
        // signed, today unsigned, future] the first line is signed and the second is not.
        lineView.setSignIn(signData.getSignIn() || StringUtils.equalsIgnoreCase(signData.getDateType(), "today"));
        addView(lineView);
    }

    private void addSignItem(SignData signData){
        SignItemView itemView = new SignItemView(getContext());
        itemView.setSignData(signData);
        itemView.setOnClickListener(new SignInItemClickListener(signData));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(itemView, params);
    }

    public void setSignClickListener(OnSignClickListener signClickListener) {
        this.signClickListener = signClickListener;
    }

    public void setSignDataList(List<SignData> dataList){
        // An empty list returns before removeAllViews, leaving the old strip in place.
        if(ListUtils.isEmpty(dataList)){
            return;
        }

        removeAllViews();
        for(int i = 0; i < dataList.size(); i++){
            SignData data = dataList.get(i);
            // Lines go only between items, so n days give n items and n − 1 lines.
            if(i > 0){
                addLineView(data);
            }
            addSignItem(data);
        }
    }
}
