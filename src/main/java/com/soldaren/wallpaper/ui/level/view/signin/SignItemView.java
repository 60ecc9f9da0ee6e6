/*
 * Draws one day of the SignInView strip: a background icon with an experience label or a coin
 * label over it, and a date label below. The constructor inflates the layout, binds the views, and
 * applies the shared typeface and a skin color to the labels. setSignData picks the icon, its
 * size, the visible label, the text size and the date text from the date type ("before", "after"
 * or "today"), the signed flag and whether the reward is coins.
 */
package com.soldaren.wallpaper.ui.level.view.signin;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.soldaren.common.skin.SkinManager;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.level.SignData;

import java.util.Locale;

public class SignItemView extends RelativeLayout {
    /**
     * Values passed to TextView.setTextSize, which reads them in sp: 12 for past and future
     * experience labels, 14 for today's unsigned one.
     */
    private static final int textSizeSmall = 12;
    private static final int textSizeLarge = 14;

    private ImageView bgView;
    private TextView expView;
    private TextView coinView;
    private View expLayout;
    private TextView dateView;

    /**
     * Icon side lengths in pixels, converted once when the class loads: 22dp for signed days, 26dp
     * for unsigned past or future days, and 30dp for today while it is still unsigned.
     */
    private static final int signedSize = (int) DensityUtils.dp2px(22);
    private static final int unsignedSize = (int) DensityUtils.dp2px(26);
    private static final int signSize = (int) DensityUtils.dp2px(30);

    public SignItemView(Context context) {
        this(context, null);
    }

    public SignItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.wallpaperdd_item_sign_view, this);

        bindViews();
        // Lets the icon and labels draw beyond this view's bounds.
        setClipChildren(false);
    }

    private void bindViews() {
        bgView = findViewById(R.id.sign_bg_iv);
        expLayout = findViewById(R.id.sign_exp_ll);
        expView = findViewById(R.id.sign_exp_tv);
        coinView = findViewById(R.id.sign_coin_tv);
        dateView = findViewById(R.id.sign_date_tv);

        // The typeface exists only after a SignInView has been constructed.
        if (SignInView.mSignTTF != null) {
            expView.setTypeface(SignInView.mSignTTF);
        }

        // Asks SkinManager to color the date label using the given skin key.
        SkinManager.getInstance().setTextViewColor(dateView, "home_sign_date_text_color");
    }

    /**
     * 获取签到描述
     * @param signData
     * @return  签到描述
     */
    public String getSignReward(SignData signData){
        // Coin rewards show the amount with the coin word and no sign, while experience shows only
        // "+amount"; both read getExp. E.g. an amount of 5 gives "5" plus the coin word, or "+5".
        // A null signData gives an empty string.
        if(signData != null){
            if(signData.isCoin()){
                return String.format(Locale.getDefault(), "%d多多币", signData.getExp());
            }else{
                return String.format(Locale.getDefault(), "+%d", signData.getExp());
            }
        }else{
            return "";
        }
    }

    /**
     * 设置签到数据
     * @param signData
     */
    public void setSignData(SignData signData) {
        if (signData == null) {
            return;
        }

        // Returns if any child view is missing from the inflated layout.
        if (bgView == null || expLayout == null || expView == null || dateView == null || coinView == null) {
            return;
        }

        // Unknown date types match no case and leave the item as it was.
        switch (signData.getDateType()){
            case "before":
                // Signed past day: a 22dp centered icon with both labels hidden. expLayout is
                // INVISIBLE rather than GONE so it keeps its space.
                if(signData.getSignIn()){
                    //已签到，显示已签到图标
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(signedSize, signedSize);
                    params.addRule(CENTER_IN_PARENT);
                    bgView.setLayoutParams(params);
                    bgView.setImageResource(R.drawable.wallpaperdd_icon_level_view_signed);
                    expLayout.setVisibility(INVISIBLE);
                    coinView.setVisibility(GONE);
                }else{
                    // 未签到,显示经验未签到背景，经验值
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(unsignedSize, unsignedSize);
                    params.addRule(CENTER_IN_PARENT);
                    bgView.setLayoutParams(params);
                    if(signData.isCoin()){
                        bgView.setImageResource(R.drawable.wallpaperdd_icon_level_view_coin_unsign);
                        expLayout.setVisibility(INVISIBLE);
                        coinView.setVisibility(VISIBLE);

                        coinView.setText(getSignReward(signData));
                    }else{
                        bgView.setImageResource(R.drawable.wallpaperdd_icon_level_view_exp_unsign_bg);
                        expLayout.setSelected(false);
                        expLayout.setVisibility(VISIBLE);

                        expView.setAlpha(0.8f);
                        expView.setText(getSignReward(signData));
                        coinView.setVisibility(GONE);
                    }
                }

                // Past days always use the small size and an unselected date.
                expView.setTextSize(textSizeSmall);
                dateView.setText(signData.getDate());
                dateView.setSelected(false);

                break;
            case "after":
                // 未签到,显示经验未签到背景，经验值
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(unsignedSize, unsignedSize);
                params.addRule(CENTER_IN_PARENT);
                bgView.setLayoutParams(params);
                if(signData.isCoin()){
                    bgView.setImageResource(R.drawable.wallpaperdd_icon_level_view_coin_unsign);
                    expLayout.setVisibility(INVISIBLE);
                    coinView.setVisibility(VISIBLE);

                    coinView.setText(getSignReward(signData));
                }else{
                    bgView.setImageResource(R.drawable.wallpaperdd_icon_level_view_exp_unsign_bg);
                    expLayout.setSelected(false);
                    expLayout.setVisibility(VISIBLE);

                    expView.setAlpha(0.8f);
                    expView.setText(getSignReward(signData));
                    expView.setTextSize(textSizeSmall);
                    coinView.setVisibility(GONE);
                }
                dateView.setText(signData.getDate());
                dateView.setSelected(false);

                break;
            case "today":
                if(signData.getSignIn()){
                    //已签到，显示已签到图标
                    RelativeLayout.LayoutParams paramsSigned = new RelativeLayout.LayoutParams(signedSize, signedSize);
                    paramsSigned.addRule(CENTER_IN_PARENT);
                    bgView.setLayoutParams(paramsSigned);
                    bgView.setImageResource(R.drawable.wallpaperdd_icon_level_view_signed);
                    expLayout.setVisibility(INVISIBLE);
                    coinView.setVisibility(GONE);

                    dateView.setText("已签");
                    dateView.setSelected(false);
                }else{
                    // Today unsigned: the largest (30dp) icon, the experience label selected and
                    // at the large size, and the date replaced by a fixed prompt label in selected
                    // state.
                    RelativeLayout.LayoutParams paramsUnSigned = new RelativeLayout.LayoutParams(signSize, signSize);
                    paramsUnSigned.addRule(CENTER_IN_PARENT);
                    bgView.setLayoutParams(paramsUnSigned);
                    if(signData.isCoin()){
                        bgView.setImageResource(R.drawable.wallpaperdd_icon_level_view_coin_sign);
                        expLayout.setVisibility(INVISIBLE);
                        coinView.setVisibility(VISIBLE);

                        coinView.setText(getSignReward(signData));
                    }else{
                        bgView.setImageResource(R.drawable.wallpaperdd_icon_level_view_signed_bg);
                        expLayout.setVisibility(VISIBLE);
                        expLayout.setSelected(true);

                        expView.setText(getSignReward(signData));
                        expView.setTextSize(textSizeLarge);
                        coinView.setVisibility(GONE);
                    }

                    dateView.setText("签到");
                    dateView.setSelected(true);
                }

                break;
            default:break;
        }

    }
}
