/*
 * Lays out the dialog's day cells in one horizontal row, each a SignDialogItemView of fixed width,
 * with a gap before every cell except the first. setWidth must run before setSignDataList, because
 * the width and gap are read when the cells are created; with the default 0 every cell gets zero
 * width. Each cell has its own click listener. It calls the OnSignClickListener only for today's
 * unsigned cell and shows a short toast in the other cases.
 */
package com.soldaren.wallpaper.ui.level.view.signin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.model.level.SignData;

import java.util.List;

/**
 * 签到弹窗中横向排列签到项的View
 *
 */
public class SignDialogView extends LinearLayout {
    /**
     * Cell width and gap in pixels, as given to setWidth; both stay 0 until it is called.
     */
    private int itemWidth;
    private int itemMargin;

    private OnSignClickListener signClickListener;

    public interface OnSignClickListener{
        void onSignIn();
    }

    public SignDialogView(Context context) {
        this(context, null);
    }

    public SignDialogView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignDialogView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    private class SignDialogItemClickListener implements OnClickListener {
        private SignData signData = null;

        public SignDialogItemClickListener(SignData signData) {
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

    private void addSignItem(int i, SignData signData){
        SignDialogItemView itemView = new SignDialogItemView(getContext());
        itemView.setSignData(signData);
        itemView.setOnClickListener(new SignDialogItemClickListener(signData));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margin goes on the left of every cell after the first, so n cells take n × itemWidth
        // + (n − 1) × itemMargin; e.g. 7 cells of 40px with 8px gaps use 328px.
        if(i > 0){
            params.leftMargin = itemMargin;
        }
        addView(itemView, params);
    }

    public void setSignClickListener(OnSignClickListener signClickListener) {
        this.signClickListener = signClickListener;
    }

    public void setSignDataList(List<SignData> dataList){
        // A list that ListUtils reports as empty returns before removeAllViews, so the previous
        // cells stay on screen.
        if(ListUtils.isEmpty(dataList)){
            return;
        }

        // Clears the old cells so repeated calls rebuild the row instead of appending to it.
        removeAllViews();
        for(int i = 0; i < dataList.size(); i++){
            SignData data = dataList.get(i);
            addSignItem(i, data);
        }
    }

    /**
     * 设置签到项的宽度
     * @param itemWidth 签到控件项宽度
     * @param itemMargin    签到控件项间距
     */
    public void setWidth(int itemWidth, int itemMargin) {
        this.itemWidth = itemWidth;
        this.itemMargin = itemMargin;
    }
}
