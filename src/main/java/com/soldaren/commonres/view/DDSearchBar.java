/*
 * A search top bar that inflates a fixed layout into itself and looks up its children by id. Each
 * child is handed to SkinManager with a named skin key for its background, icon tint or text
 * color. On KitKat and later, the status bar placeholder is set to the system status bar height
 * once the view's message queue runs. Callers reach the children through getters or attach
 * listeners and text through the setters.
 */
package com.soldaren.commonres.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.skin.SkinManager;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.commonres.R;

/***
 * 封装带有搜索背景的 TopBar，可适配主题颜色。
 *
 */
public class DDSearchBar extends RelativeLayout {
    // Views
    private View statusBar;
    private ImageView titleBgIv;
    private ImageView backIv;
    private ImageView closeIv;
    private TextView searchTv;
    private EditText searchEt;
    private View divider;

    public DDSearchBar(Context context) {
        this(context, null);
    }

    public DDSearchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DDSearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must come before initViews, because the lookups there find only children that have
        // already been inflated.
        View.inflate(context, R.layout.common_actionbar_title_search, this);
        initViews();
    }

    private void initViews() {
        statusBar = findViewById(R.id.status_bar);
        titleBgIv = (ImageView) findViewById(R.id.title_bg_iv);
        backIv = (ImageView) findViewById(R.id.title_back_iv);
        divider = findViewById(R.id.title_divider);
        searchTv = (TextView) findViewById(R.id.title_search_tv);
        searchEt =(EditText) findViewById(R.id.title_search_et);
        closeIv = (ImageView) findViewById(R.id.title_search_close_iv);

        SkinManager.getInstance().setImageDrawable(titleBgIv, "head_sub_bg");
        SkinManager.getInstance().setDrawableColor(backIv, "icon_back_color");
        SkinManager.getInstance().setDrawableColor(closeIv, "icon_close_color");
        SkinManager.getInstance().setTextViewColor(searchTv, "theme_color");
        SkinManager.getInstance().setTextViewColor(searchEt, "search_text_color");
        SkinManager.getInstance().setHintTextColor(searchEt, "search_text_color_hint");
        SkinManager.getInstance().setViewBackgroundDrawable(searchEt, "search_bg_color");
        SkinManager.getInstance().setViewBackgroundColor(divider, "title_divider_color");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Posted instead of run directly, so the height is applied after construction returns.
            // Below KitKat the placeholder keeps its layout height.
            statusBar.post(() -> adjustStatusBarHeight());
        }
    }

    private void adjustStatusBarHeight() {
        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
        if (layoutParams == null) {
            // Fallback when the placeholder has no params yet; only the height is then
            // overwritten.
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        layoutParams.height = ScreenUtils.getStatusBarHeight();
        statusBar.setLayoutParams(layoutParams);
    }

    public View getDivider() {
        return divider;
    }

    public ImageView getLeftBackIv() {
        return backIv;
    }

    public ImageView getTitleCloseIv() {
        return closeIv;
    }

    public EditText getTitleSearchEt() {
        return searchEt;
    }

    public TextView getTitleSearchTv() {
        return searchTv;
    }

    public void setLeftBackClickListener(OnClickListener listener) {
        backIv.setOnClickListener(listener);
    }

    public void setSearchClickListener(OnClickListener listener) {
        // The click listener goes on the text view, while the two setters below write into the
        // separate EditText.
        searchTv.setOnClickListener(listener);
    }

    /***
     * 设置搜索文字
     */
    public void setSearchText(String text) {
        searchEt.setText(text);
    }

    /***
     * 设置搜索的占位文字
     */
    public void setSearchTextHint(String text) {
        searchEt.setHint(text);
    }
}
