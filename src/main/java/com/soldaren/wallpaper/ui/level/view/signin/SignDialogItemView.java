/*
 * Draws one day cell of the sign-in dialog: a date label, a reward icon and a reward text. The
 * layout comes from getLayoutId and the child views are bound in initView, both hooks of BaseView.
 * setSignData then picks the icon, its size, the texts and the selected state from the day's date
 * type ("before", "after" or "today"), whether the day was signed and whether the reward is coins
 * or experience. SignDialogView creates one cell per day and calls setSignData right after
 * construction.
 */
package com.soldaren.wallpaper.ui.level.view.signin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.ui.base.BaseView;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.level.SignData;

import java.util.Locale;

/**
 * 签到弹窗中的签到项View
 *
 */
public class SignDialogItemView extends BaseView {
    /**
     * Side length in pixels of the centered icon shown for signed days, converted from 22dp once
     * when the class loads.
     */
    private static final int signedIconSize = (int) DensityUtils.dp2px(22);

    private TextView dateView;
    private ImageView logoView;
    private TextView expView;

    public SignDialogItemView(Context context) {
        super(context);
    }

    public SignDialogItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignDialogItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_view_sign_dialog_item;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView() {
        dateView = findViewById(R.id.sign_date_tv);
        logoView = findViewById(R.id.sign_logo_iv);
        expView = findViewById(R.id.sign_exp_tv);
    }

    /**
     * 获取签到描述
     * @param signData
     * @return  签到描述
     */
    public String getSignReward(SignData signData){
        // Both reward kinds read the amount from getExp and differ only in the suffix, e.g. an
        // amount of 10 gives "+10" followed by the coin word or the experience word. A null
        // signData gives an empty string.
        if(signData != null){
            if(signData.isCoin()){
                return String.format(Locale.getDefault(), "+%d多多币", signData.getExp());
            }else{
                return String.format(Locale.getDefault(), "+%d经验", signData.getExp());
            }
        }else{
            return "";
        }
    }

    public void setSignData(SignData signData) {
        if (signData == null) {
            return;
        }

        // Returns without any change if the child views are not bound yet.
        if (dateView == null || logoView == null || expView == null) {
            return;
        }

        // Unknown date types match no case and leave the cell as it was.
        switch (signData.getDateType()){
            case "before":
                // Signed past days get a fixed-size centered icon. Unsigned ones stretch the icon
                // to fill the cell and use the coin or experience variant. Layout params are
                // replaced each time, so the icon never keeps the size from a previous call.
                if(signData.getSignIn()){
                    //已签到，显示已签到图标
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(signedIconSize, signedIconSize);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    logoView.setLayoutParams(params);
                    logoView.setImageResource(R.drawable.wallpaperdd_icon_level_view_signed);
                }else{
                    // 未签到,显示经验未签到背景，经验值
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    logoView.setLayoutParams(params);
                    if(signData.isCoin()){
                        logoView.setImageResource(R.drawable.wallpaperdd_icon_level_view_coin_unsign);
                    }else{
                        logoView.setImageResource(R.drawable.wallpaperdd_icon_level_view_exp_unsign);
                    }
                }
                // Past days are never selected, whatever their sign state.
                expView.setSelected(false);
                expView.setText(getSignReward(signData));
                dateView.setSelected(false);
                dateView.setText(signData.getDate());
                break;
            // Future days always use the unsigned look, regardless of getSignIn.
            case "after":
                // 未签到,显示经验未签到背景，经验值
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                logoView.setLayoutParams(params);
                if(signData.isCoin()){
                    logoView.setImageResource(R.drawable.wallpaperdd_icon_level_view_coin_unsign);
                }else{
                    logoView.setImageResource(R.drawable.wallpaperdd_icon_level_view_exp_unsign);
                }
                expView.setSelected(false);
                expView.setText(getSignReward(signData));
                dateView.setSelected(false);
                dateView.setText(signData.getDate());
                break;
            case "today":
                // Once today is signed, the reward text is replaced by a fixed signed label. While
                // today is unsigned it uses the sign-variant icons and is the only branch that
                // marks both texts as selected.
                if(signData.getSignIn()){
                    //已签到，显示已签到图标
                    RelativeLayout.LayoutParams paramsSigned = new RelativeLayout.LayoutParams(signedIconSize, signedIconSize);
                    paramsSigned.addRule(RelativeLayout.CENTER_IN_PARENT);
                    logoView.setLayoutParams(paramsSigned);
                    logoView.setImageResource(R.drawable.wallpaperdd_icon_level_view_signed);

                    expView.setText("已签");
                    expView.setSelected(false);
                    dateView.setSelected(false);
                }else{
                    RelativeLayout.LayoutParams paramsUnSigned = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    logoView.setLayoutParams(paramsUnSigned);
                    if(signData.isCoin()){
                        logoView.setImageResource(R.drawable.wallpaperdd_icon_level_view_coin_sign);
                    }else{
                        logoView.setImageResource(R.drawable.wallpaperdd_icon_level_view_exp_sign);
                    }
                    expView.setText(getSignReward(signData));
                    expView.setSelected(true);
                    dateView.setSelected(true);
                }

                dateView.setText(signData.getDate());
                break;
            default:break;
        }

    }
}
