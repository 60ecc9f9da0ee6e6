/*
 * A themed top bar that inflates a fixed layout, reads four boolean XML attributes, and then sets
 * up its children according to them. Skin keys are applied only when theming is on. The status bar
 * placeholder is sized only when the translucent status bar flag is set and the API level allows
 * it. The background image is hidden through alpha when the translucent background flag is set,
 * and the divider is shown or hidden. Afterwards, callers adjust the bar through getters, setters
 * and addRightView.
 */
package com.soldaren.commonres.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;

import com.soldaren.common.skin.SkinManager;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.commonres.R;

/***
 * 封装了带有主题皮肤的 TopBar，可选择是否支持主题换肤。
 *
 */
public class DDTopBar extends RelativeLayout {
    // Views
    private View statusBar;
    private ImageView titleBgIv;
    private RelativeLayout actionBar;
    private ImageView leftBackIv;
    private TextView titleNameTv;
    private TextView rightTv;
    private ImageView rightIv;
    private View divider;

    // Properties
    private boolean themeEnabled = false;
    /**
     * These initial values apply only when the bar is created without an AttributeSet. When
     * inflated from XML, theming and the translucent status bar default to true instead.
     */
    private boolean translucentBg = false;
    private boolean dividerVisible = true; // 是否展示底部分割线
    private boolean translucentStatusBar = false; // 是否支持沉浸式状态栏

    public DDTopBar(Context context) {
        this(context, null);
    }

    public DDTopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DDTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.common_top_bar, this);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DDTopBar);
            if (typedArray != null) {
                themeEnabled = typedArray.getBoolean(R.styleable.DDTopBar_top_bar_theme, true);
                translucentBg = typedArray.getBoolean(R.styleable.DDTopBar_top_bar_translucent_bg,
                        false);
                dividerVisible = typedArray.getBoolean(R.styleable.DDTopBar_top_bar_divider_visible,
                        true);
                translucentStatusBar = typedArray.getBoolean(R.styleable.DDTopBar_top_bar_translucent_status_bar,
                        true);
                // Recycled once all four values are read; the array must not be used after this.
                typedArray.recycle();
            }
        }
        // Runs after the attributes are read, since every branch in initViews depends on them.
        initViews();
    }

    private void initViews() {
        titleBgIv = (ImageView) findViewById(R.id.title_bg_iv);
        statusBar = findViewById(R.id.status_bar);
        actionBar = (RelativeLayout) findViewById(R.id.action_bar);
        leftBackIv = (ImageView) findViewById(R.id.title_back_iv);
        titleNameTv = (TextView) findViewById(R.id.title_name_tv);
        rightTv = (TextView) findViewById(R.id.title_right_tv);
        rightIv = (ImageView) findViewById(R.id.title_right_iv);
        divider = findViewById(R.id.title_divider);
        if (themeEnabled) {
            SkinManager.getInstance().setImageDrawable(titleBgIv, "head_sub_bg");
            SkinManager.getInstance().setDrawableColor(leftBackIv, "icon_back_color");
            SkinManager.getInstance().setTextViewColor(titleNameTv, "title_name_text_color");
            SkinManager.getInstance().setTextViewColor(rightTv, "title_sub_text_color");
            SkinManager.getInstance().setViewBackgroundColor(divider, "title_divider_color");
        }
        if (translucentStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Posted so the height is set after construction, as in the search bar.
            statusBar.post(() -> adjustStatusBarHeight());
        }
        // 透明背景
        if (translucentBg) {
            // Alpha 0 hides the background but keeps its layout space; setBgAlpha can change it
            // later.
            titleBgIv.setAlpha(0f);
        }
        // INVISIBLE keeps the divider's space, so the bar height does not change whether or not
        // the divider is shown.
        divider.setVisibility(dividerVisible ? VISIBLE : INVISIBLE);
    }

    private void adjustStatusBarHeight() {
        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        layoutParams.height = ScreenUtils.getStatusBarHeight();
        statusBar.setLayoutParams(layoutParams);
    }

    /**
     * Reuses the view's RelativeLayout params, or creates WRAP_CONTENT ones, then adds
     * vertical-center and right-align rules on top of any rules already set. The view goes into
     * actionBar rather than into this layout, so it must not already have a parent.
     */
    public void addRightView(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        RelativeLayout.LayoutParams relativeLayoutParams = null;
        if (layoutParams != null && layoutParams instanceof RelativeLayout.LayoutParams) {
            relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
        } else {
            relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // alignWithParent makes rules that point to a missing or gone anchor fall back to the
        // parent's edge.
        relativeLayoutParams.alignWithParent = true;
        actionBar.addView(view, relativeLayoutParams);
    }

    public View getDivider() {
        return divider;
    }

    public ImageView getLeftBackIv() {
        return leftBackIv;
    }

    public ImageView getRightIv() {
        return rightIv;
    }

    public TextView getRightTv() {
        return rightTv;
    }

    public ImageView getTitleBgIv() {
        return titleBgIv;
    }

    public TextView getTitleNameTv() {
        return titleNameTv;
    }

    /***
     * 设置 TopBar 的背景透明度，取值范围是 0f~1f
     */
    public void setBgAlpha(@FloatRange(from = 0f, to = 1f) float alpha) {
        // Changes only the background image; the title, icons and divider keep their own alpha.
        titleBgIv.setAlpha(alpha);
    }

    public void setLeftBackClickListener(OnClickListener listener) {
        leftBackIv.setOnClickListener(listener);
    }

    public void setRightImageResource(@DrawableRes int resId) {
        rightIv.setImageResource(resId);
    }

    public void setRightIvClickListener(OnClickListener listener) {
        rightIv.setOnClickListener(listener);
    }

    public void setRightText(String text) {
        rightTv.setText(text);
    }

    public void setRightTvClickListener(OnClickListener listener) {
        rightTv.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        // Null or empty hides the title with GONE, so it takes no space. A non-empty title makes
        // it visible again.
        if (TextUtils.isEmpty(title)) {
            titleNameTv.setVisibility(View.GONE);
        } else {
            titleNameTv.setText(title);
            titleNameTv.setVisibility(View.VISIBLE);
        }
    }
}
