/*
 * A button whose background is a RoundButtonDrawable built from XML attributes. The background and
 * stroke setters forward to that drawable instead of replacing it. The base class's alpha changes
 * on press and on disable are switched off.
 */
package com.soldaren.common.ui.view.round;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.soldaren.common.R;
import com.soldaren.common.ui.view.alpha.AlphaButton;
import com.soldaren.common.utils.ViewUtils;

/**
 * 通过 {@link RoundButtonDrawable} 实现背景的圆角按钮。在xml布局中设置相关属性。
 */
public class RoundButton extends AlphaButton {

    /**
     * Created in every constructor, so the forwarding methods use it without null checks.
     */
    private RoundButtonDrawable backgroundDrawable;

    public RoundButton(Context context) {
        super(context);
        initBackground(context, null, 0);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        // R.attr.ButtonStyle is the default style for both the view and its drawable, so both read
        // the same theme attributes.
        super(context, attrs, R.attr.ButtonStyle);
        initBackground(context, attrs, R.attr.ButtonStyle);
    }

    public RoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground(context, attrs, defStyleAttr);
    }

    private void initBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        backgroundDrawable = RoundButtonDrawable.fromAttributeSet(context, attrs, defStyleAttr);
        ViewUtils. setBackgroundKeepingPadding(this, backgroundDrawable);
        // With both flags off, the button's alpha does not change when it is pressed or disabled.
        setChangeAlphaWhenDisable(false);
        setChangeAlphaWhenPress(false);
    }

    public int getStrokeWidth() {
        return backgroundDrawable.getStrokeWidth();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Overrides View's version so the rounded drawable stays installed; ColorStateList.valueOf
        // applies the one color to every state.
        backgroundDrawable.setBgData(ColorStateList.valueOf(color));
    }

    /**
     * 设置背景和相应状态的颜色
     *
     * @param bgColorStateList 对应的state以及颜色列表
     */
    public void setBgData(@Nullable ColorStateList bgColorStateList) {
        backgroundDrawable.setBgData(bgColorStateList);
    }

    /**
     * 设置该按钮的各种状态下的边框颜色。
     * @param strokeColors selector color 对应的各种状态下的颜色
     */
    public void setStrokeColors(ColorStateList strokeColors) {
        backgroundDrawable.setStrokeColors(strokeColors);
    }

    /**
     * 设置边框相关属性，单独设置颜色，请参考
     * {@link RoundButton#setStrokeColors(ColorStateList)}
     * @param strokeWidth 边框线宽
     * @param strokeColors selector color 对应的各种状态下的颜色
     */
    public void setStrokeData(int strokeWidth, @Nullable ColorStateList strokeColors) {
        backgroundDrawable.setStrokeData(strokeWidth, strokeColors);
    }
}
