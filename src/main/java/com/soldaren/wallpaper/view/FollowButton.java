/*
 * A compound follow button that inflates a container, a text label and a progress bar, and styles
 * them from XML attributes. It renders one of three states for a user: loading, followed or not
 * followed. convert(userId) must be called first: it stores the id that the click methods pass to
 * FollowManager and reads login and follow state to pick the label and the selected flags. A click
 * reports the shown label, asks FollowManager to act, and switches to the loading look when the
 * request starts. Within this class only convert leaves that look again.
 */
package com.soldaren.wallpaper.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.FollowManager;
import com.soldaren.wallpaper.manager.follow.IFollowListener;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 关注按钮
 */

public class FollowButton extends FrameLayout {
    /**
     * Limits annotated ints to the three mode constants at source level; at runtime and in the
     * follow_mode attribute they are plain ints.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {FOLLOW_MODE_NONE, FOLLOW_MODE_CANCEL, FOLLOW_MODE_CHAT})
    public @interface FollowType {
    }

    public static final int FOLLOW_MODE_NONE = 100; //普通关注按钮
    public static final int FOLLOW_MODE_CANCEL = 101; //取消关注按钮
    public static final int FOLLOW_MODE_CHAT = 102; //可私信的按钮
    /**
     * Custom label from the follow_content attribute. It may be null when the attribute is absent,
     * and it replaces the default text only in the followed state.
     */
    private String text = "";
    /**
     * Defaults to FOLLOW_MODE_CANCEL, which the constructor also uses when follow_mode is not set.
     */
    @FollowType
    private int followMode = FOLLOW_MODE_CANCEL;

    /**
     * Stays -1 until convert is called, so a click before that passes -1 to FollowManager.
     */
    private int userId = -1;

    private TextView attentionText = null;
    private ProgressBar progressBar = null;
    private FrameLayout attentionContainer = null;

    /**
     * 上报点击关注按钮
     */
    private void reportClick() {
        // Reports the text currently displayed, so the event carries whatever label the last
        // convert or the inflated layout set; an empty label is not reported.
        if (attentionText != null && attentionText.getText() != null) {
            String text = attentionText.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                UmengEvent.logFollowBtnClick(text);
            }
        }
    }

    public FollowButton(@NonNull Context context) {
        this(context, null);
    }

    public FollowButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view before the lookups, so the three child fields are
        // filled from it.
        View.inflate(getContext(), R.layout.wallpaperdd_view_attention_button, this);
        attentionContainer = findViewById(R.id.attention_fl);
        attentionText = findViewById(R.id.attention_tv);
        progressBar = findViewById(R.id.attention_pb);

        // 按 R.styleable.FollowButton 中的下标读取属性
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FollowButton);
        followMode = attributes.getInt(R.styleable.FollowButton_follow_mode, FOLLOW_MODE_CANCEL);

        // -1 means the background attribute is not set, and the layout's own background stays.
        int bgResId = attributes.getResourceId(R.styleable.FollowButton_follow_background, -1);
        if (bgResId != -1) {
            attentionContainer.setBackgroundResource(bgResId);
        }

        ColorStateList textColors = attributes.getColorStateList(R.styleable.FollowButton_follow_text_color);
        if (textColors != null) {
            attentionText.setTextColor(textColors);
        }

        // getDimension returns pixels, so the value is converted back to sp before setTextSize is
        // called with the SP unit. A missing attribute yields -1 and keeps the layout's text size.
        float textSize = attributes.getDimension(R.styleable.FollowButton_follow_text_size, -1);
        if (textSize > 0) {
            attentionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtils.px2sp(textSize));
        }

        text = attributes.getString(R.styleable.FollowButton_follow_content);

        // The progress bar is resized only when the attribute is positive and the bar already has
        // layout params from the inflated layout.
        int indicatorSize = (int) attributes.getDimension(R.styleable.FollowButton_follow_progress_size, -1);
        if (indicatorSize > 0) {
            ViewGroup.LayoutParams lp = progressBar.getLayoutParams();
            if (lp != null) {
                lp.width = indicatorSize;
                lp.height = indicatorSize;
                progressBar.setLayoutParams(lp);
            }
        }

        // A TypedArray must be recycled after reading, and nothing may be read from attributes
        // after this.
        attributes.recycle();
    }
    
    public void convert(int userId) {
        this.userId = userId;
        // If any child view is missing, the method returns early after storing the id.
        if (attentionContainer == null || attentionText == null || progressBar == null) {
            return;
        }

        if (WallpaperLoginUtils.getInstance().isLogin()) {
            //处于请求中状态
            if (FollowManager.getInstance().isRequesting(this.userId)) {
                attentionContainer.setSelected(false);
                attentionText.setSelected(false);
                attentionText.setVisibility(INVISIBLE);
                progressBar.setVisibility(VISIBLE);
            } else {
                if (FollowManager.getInstance().isFollowed(this.userId)) {
                    // The selected state drives the background and text color state lists. A
                    // followed user shows as unselected in chat mode and selected in the other
                    // modes. Example: chat mode, followed, with no custom text, gives an
                    // unselected button reading 私信.
                    if (followMode == FOLLOW_MODE_CHAT) {
                        //聊天按钮
                        attentionContainer.setSelected(false);
                        attentionText.setSelected(false);
                    } else {
                        //非聊天按钮
                        attentionContainer.setSelected(true);
                        attentionText.setSelected(true);
                    }
                    attentionText.setVisibility(VISIBLE);
                    progressBar.setVisibility(INVISIBLE);
                    if (!TextUtils.isEmpty(text)) {
                        attentionText.setText(text);
                    } else {
                        if (followMode == FOLLOW_MODE_NONE) {
                            attentionText.setText("已关注");
                        } else if (followMode == FOLLOW_MODE_CHAT) {
                            attentionText.setText("私信");
                        } else {
                            attentionText.setText("取消关注");
                        }
                    }
                } else {
                    // When the user is not followed, the button always shows the unselected follow
                    // label, whatever the mode or custom text.
                    attentionContainer.setSelected(false);
                    attentionText.setSelected(false);
                    attentionText.setText("+关注");
                    attentionText.setVisibility(VISIBLE);
                    progressBar.setVisibility(INVISIBLE);
                }
            }
        } else {
            //未登录
            attentionContainer.setSelected(false);
            attentionText.setSelected(false);
            attentionText.setText("+关注");
            attentionText.setVisibility(VISIBLE);
            progressBar.setVisibility(INVISIBLE);
        }
    }

    public void clickAction() {
        // The report runs before the request, so it reflects the state shown at the moment of the
        // click.
        reportClick();
        // Passes the mode, the stored user id and the Activity resolved from this view's context;
        // the listener switches to the loading look when the request starts.
        Activity activityByContext = ActivityUtils.getActivityByContext(getContext());
        FollowManager.getInstance().clickAction(activityByContext, followMode, userId, new IFollowListener() {
            @Override
            public void onStart() {
                showLoadingView();
            }
        });
    }

    /**
     * Same as clickAction() but also passes the two statistics values through to FollowManager.
     */
    public void clickAction(String statPage, String statFrom) {
        reportClick();
        Activity activityByContext = ActivityUtils.getActivityByContext(getContext());
        FollowManager.getInstance().clickAction(activityByContext, followMode, userId,statPage,statFrom, new IFollowListener() {
            @Override
            public void onStart() {
                showLoadingView();
            }
        });
    }

    /**
     * Same look as the requesting state in convert, applied without checking login or follow
     * state.
     */
    public void showLoadingView() {
        if (attentionContainer == null || attentionText == null || progressBar == null) {
            return;
        }

        attentionContainer.setSelected(false);
        attentionText.setSelected(false);
        attentionText.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
    }
}
