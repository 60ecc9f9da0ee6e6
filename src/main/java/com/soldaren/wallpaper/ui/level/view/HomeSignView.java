/*
 * Home-screen sign-in banner that adds a close button with a collapse animation and a second panel
 * showing today's reward after signing. Closing is remembered per user id in a static map shared
 * by every instance, so once closed, updateSignView, closeSignView and signSuccess() keep the
 * banner hidden for that user until clearCloseData empties the map. updateSignView decides
 * visibility from login state and whether today is already signed. signSuccess() switches to the
 * reward panel and schedules an automatic close two seconds later unless the view has been
 * detached, which the attach and detach callbacks track.
 */
package com.soldaren.wallpaper.ui.level.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.skin.SkinManager;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.level.LogTaskData;
import com.soldaren.wallpaper.model.level.SignInfo;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.HashMap;

public class HomeSignView extends BaseSignView {
    private ImageView closeIcon;
    private View unSignLayout;
    private View signSuccessLayout;
    private ImageView signTypeIcon;
    private TextView signDaysText;
    private TextView signRewardText;
    /**
     * Static, so it outlives individual banners; keys come from the login helper's user id, and a
     * missing key counts as not closed.
     */
    private static HashMap<Integer, Boolean> closedUserMap;
    /**
     * Guards the delayed close posted by signSuccess(), which may run after the view has left the
     * window.
     */
    private boolean viewDetached;

    public HomeSignView(Context context) {
        this(context, null);
    }

    public HomeSignView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeSignView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Created by the first instance and never replaced, so all later banners share its
        // entries.
        if (closedUserMap == null) {
            closedUserMap = new HashMap<>();
        }
        // Runs after BaseSignView has already inflated the layout, so the lookups inside find the
        // banner's views.
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_view_home_sign_layout;
    }

    private Spannable buildHighlightedText(@StringRes int stringResId, String str) {
        String content = getContext().getString(stringResId, str);
        Spannable text = new SpannableString(content);
        // A null argument yields the formatted text without highlighting.
        if (str == null) {
            return text;
        }

        // If str does not appear in the formatted text, start is -1 and setSpan throws; the catch
        // below then returns the text unhighlighted.
        int start = content.indexOf(str);
        int end = start + str.length();

        try {
            int commonThemeColor = ContextCompat.getColor(getContext(),
                    R.color.common_theme_color);
            text.setSpan(new ForegroundColorSpan(commonThemeColor), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }


    private boolean isClosedForCurrentUser() {
        // convertToBoolean is given false as the fallback for a missing entry.
        return closedUserMap != null &&
                ConvertUtils.convertToBoolean(closedUserMap.get(WallpaperLoginUtils.getInstance().getUserId()), false);
    }

    private void onCloseClicked(View view) {
        closeSignView();
    }

    private void markClosedForCurrentUser() {
        if (closedUserMap != null) {
            closedUserMap.put(WallpaperLoginUtils.getInstance().getUserId(), Boolean.TRUE);
        }
    }

    private void setViewHeight(int height) {
        // Does nothing while the view has no layout params, such as before it is added to a
        // parent.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = height;
            setLayoutParams(layoutParams);
        }
    }

    /**
     * 清空所有用户的关闭缓存
     */
    public void clearCloseData() {
        if (closedUserMap != null) {
            closedUserMap.clear();
        }
    }

    public void closeSignView() {
        // Already closed for this user: skip the animation and only make sure the view is hidden.
        if (isClosedForCurrentUser()) {
            // 当前用户已经关闭，直接隐藏
            if (getVisibility() != GONE) {
                setVisibility(GONE);
            }
            return;
        }

        // Marking before animating means a second close during the 300 ms animation takes the
        // early hide path instead of starting another animation.
        markClosedForCurrentUser();
        // Animates the height from its current value to zero; for example, 180 px shrinks to 0
        // over 300 ms.
        final int startHeight = getHeight();
        final ValueAnimator translationAnim = ValueAnimator.ofFloat(startHeight, 0);
        translationAnim.setDuration(300);
        translationAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                // The original height is restored after hiding, so the banner has its full size if
                // it is made visible again.
                setViewHeight(startHeight);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        translationAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                setViewHeight((int) animatedValue);
            }
        });
        translationAnim.start();
    }

    protected void initView() {
        closeIcon = findViewById(R.id.close_iv);
        closeIcon.setOnClickListener(this::onCloseClicked);

        unSignLayout = findViewById(R.id.un_sign_ll);
        signSuccessLayout = findViewById(R.id.sign_success_layout);

        signTypeIcon = signSuccessLayout.findViewById(R.id.sign_type_iv);
        signDaysText = signSuccessLayout.findViewById(R.id.sign_days_tv);
        signRewardText = signSuccessLayout.findViewById(R.id.sign_reward_tv);

        // Starts on the unsigned panel; the success panel is only revealed by signSuccess().
        unSignLayout.setVisibility(VISIBLE);
        signSuccessLayout.setVisibility(GONE);

        SkinManager.getInstance().setDrawableColor(closeIcon, "icon_close_color");
        SkinManager.getInstance().setViewBackgroundColor(findViewById(R.id.root_view), "home_sign_bg_color");
        SkinManager.getInstance().setTextViewColor(mSerialSignDaysTv, "home_sign_title_text_color");
        SkinManager.getInstance().setTextViewColor(signDaysText, "home_sign_title_text_color");
        SkinManager.getInstance().setTextViewColor(signRewardText, "home_sign_title_text_color");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        viewDetached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        viewDetached = true;
    }

    @Override
    public void setSignData(SignInfo signInfo) {
        super.setSignData(signInfo);
        // Fills the success panel only when today is already signed; both reward strings use
        // today's exp value, and the icon and wording depend on whether today's reward is a coin.
        if (signInfo != null && signInfo.isTodaySigned()) {
            signDaysText.setText(buildHighlightedText(R.string.wallpaperdd_home_sign_success_days,
                    String.valueOf(signInfo.getDays())));
            if (signInfo.isTodayCoin()) {
                signTypeIcon.setImageResource(R.drawable.wallpaperdd_icon_home_sign_success_coin);
                signRewardText.setText(getContext()
                        .getString(R.string.wallpaperdd_home_sign_success_coin_reward, signInfo.getTodayExp()));
            } else {
                signTypeIcon.setImageResource(R.drawable.wallpaperdd_icon_home_sign_success_exp);
                signRewardText.setText(getContext()
                        .getString(R.string.wallpaperdd_home_sign_success_exp_reward, signInfo.getTodayExp()));
            }
        }
    }

    @Override
    protected void signSuccess(LogTaskData data) {
        super.signSuccess(data);
        // Adds a home-specific statistics event on top of the base success handling that follows
        // the sign request.
        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_USER_SIGN_IN_SUCCESS", "home");
    }

    /**
     * Separate from the protected override above: it sends no request and does not call the base
     * handler; it only redraws from current login data and shows the success panel.
     */
    public void signSuccess() {
        if (isClosedForCurrentUser()) {
            return;
        }

        // 更新UI
        setSignData();
        unSignLayout.setVisibility(GONE);
        signSuccessLayout.setVisibility(VISIBLE);
        CommonUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A banner that has left the window is not closed, so its closed flag stays unset
                // for the user.
                if (!viewDetached) {
                    closeSignView();
                }
            }
        }, 2000);
    }

    public void updateSignView() {
        // Banners closed for this user stay hidden regardless of sign state.
        if (isClosedForCurrentUser()) {
            if (getVisibility() != GONE) {
                setVisibility(GONE);
            }
            return;
        }

        if (WallpaperLoginUtils.getInstance().isLogin()) {
            SignInfo signInfo = WallpaperLoginUtils.getInstance().getUserData() != null
                    ? WallpaperLoginUtils.getInstance().getUserData().getSignInfo() : null;

            // Logged in: the banner is shown only with sign-in info that is not yet signed today;
            // missing info or an already signed day hides it.
            if (signInfo != null && !signInfo.isTodaySigned()) {
                setSignData(signInfo);
                setVisibility(VISIBLE);
                unSignLayout.setVisibility(VISIBLE);
                signSuccessLayout.setVisibility(GONE);
            } else {
                setVisibility(GONE);
            }
        } else {
            // Logged-out users always see the unsigned panel built from placeholder data, and
            // tapping sign routes them to login.
            setSignData();
            setVisibility(VISIBLE);
            unSignLayout.setVisibility(VISIBLE);
            signSuccessLayout.setVisibility(GONE);
        }
    }
}
