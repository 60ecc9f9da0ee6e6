/*
 * Shows the user's level and medal summary as two clickable sections, filled from the login state
 * held by WallpaperLoginUtils. The constructor inflates the layout, binds the child views and
 * fills them once. The view does not watch for changes, so callers must call
 * updateLevelMedalView() again when login or user data changes. Taps on either section go to an
 * optional CallBack.
 */
package com.soldaren.wallpaper.ui.level.view;

import android.content.Context;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.level.LevelData;
import com.soldaren.wallpaper.model.medal.UserMedalData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

/**
 * 类描述：等级勋章的位置信息
 */
public class MineLevelView extends RelativeLayout {

    private ImageView levelLogoView;
    private TextView levelNameView;
    private TextView levelDescView;
    private ImageView medalLogoView;
    private TextView medalNameView;
    private TextView medalDescView;
    /**
     * Field initializers run right after the super constructor, so getContext() is already set
     * when these colors are resolved; both read the same color resource.
     */
    private final int loggedInTextColor = ContextCompat.getColor(getContext(),
            R.color.wallpaperdd_text_black_3_color);
    private final int loggedOutTextColor = ContextCompat.getColor(getContext(),
            R.color.wallpaperdd_text_black_3_color);
    private CallBack callBack;

    public MineLevelView(Context context) {
        this(context, null);
    }

    public MineLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout must be inflated before initViews() looks up its children, or findViewById would
     * return null.
     */
    public MineLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.wallpaperdd_view_mine_level_layout, this);
        initViews();
        setClickListeners();
    }

    private void initViews() {
        levelLogoView = findViewById(R.id.level_logo_iv);
        levelNameView = findViewById(R.id.level_name_tv);
        levelDescView = findViewById(R.id.level_desc_tv);
        medalLogoView = findViewById(R.id.medal_logo_iv);
        medalNameView = findViewById(R.id.medal_name_tv);
        medalDescView = findViewById(R.id.medal_desc_tv);
        // Fills the views right away so they match the login state at construction.
        updateLevelMedalView();
    }

    private void setClickListeners() {
        // The callback is read at click time, so setCallBack() may be called after construction;
        // taps while it is null are ignored.
        findViewById(R.id.level_view).setOnClickListener(v -> {
            if (this.callBack != null) {
                callBack.onLevelClick();
            }
        });

        findViewById(R.id.medal_view).setOnClickListener(v -> {
            if (this.callBack != null) {
                callBack.onMedalClick();
            }
        });
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Re-reads login state and user data on each call. Logged out shows the un-login icons and
     * texts; logged in shows level and medal details.
     */
    public void updateLevelMedalView() {
        if (WallpaperLoginUtils.getInstance().isLogin()) {
            UserData userData = WallpaperLoginUtils.getInstance().getUserData();
            LevelData levelData = userData.getLevelInfo();
            // A logged-in user without level info gets the un-login level icon and name, but a
            // task hint instead of the login prompt.
            if (levelData != null) {
                GlideImageLoader.bindImage(getContext(), levelData.getIcon(), levelLogoView);
                levelNameView.setText(getContext().getString(R.string.wallpaperdd_mine_level_view_logined_name, levelData.getLevel()));
                // 20级及以上展示满级，否则展示升级所需经验
                if (levelData.getLevel() >= 20) {
                    levelDescView.setText("您已满级");
                } else {
                    // For a level below 20 with getUpExp() of 120, the formatted desc gets "120"
                    // colored by buildHighlightedText.
                    levelDescView.setText(buildHighlightedText(R.string.wallpaperdd_mine_level_view_logined_desc, String.valueOf(levelData.getUpExp())));
                }
                levelDescView.setTextColor(loggedInTextColor);
            } else {
                levelLogoView.setImageResource(R.drawable.wallpaperdd_icon_user_level_un_login);
                levelNameView.setText(getContext().getString(R.string.wallpaperdd_mine_level_view_un_login_name));
                levelDescView.setText("做任务赚经验");
                levelDescView.setTextColor(loggedInTextColor);
            }

            UserMedalData medalData = userData.getUserMedalData();
            // Missing medal data counts as 0 medals, so the desc still shows a highlighted "0".
            int medalCount = 0;
            if (medalData != null) {
                medalCount = medalData.getTotalCount();
            }
            medalLogoView.setImageResource(R.drawable.wallpaperdd_icon_user_medal_login);
            medalNameView.setText(getContext().getString(R.string.wallpaperdd_mine_medal_view_name));
            medalDescView.setText(buildHighlightedText(R.string.wallpaperdd_mine_medal_view_logined_desc, String.valueOf(medalCount)));
            medalDescView.setTextColor(loggedInTextColor);
        } else {
            levelLogoView.setImageResource(R.drawable.wallpaperdd_icon_user_level_un_login);
            levelNameView.setText(getContext().getString(R.string.wallpaperdd_mine_level_view_un_login_name));
            levelDescView.setText(getContext().getString(R.string.wallpaperdd_mine_level_view_un_login_desc));
            levelDescView.setTextColor(loggedOutTextColor);

            medalLogoView.setImageResource(R.drawable.wallpaperdd_icon_user_medal_un_login);
            medalNameView.setText(getContext().getString(R.string.wallpaperdd_mine_medal_view_name));
            medalDescView.setText(getContext().getString(R.string.wallpaperdd_mine_medal_view_un_login_desc));
            medalDescView.setTextColor(loggedOutTextColor);
        }
    }

    /**
     * Formats the string resource with args, then colors the first occurrence of args in the
     * result with the theme color.
     */
    private Spannable buildHighlightedText(@StringRes int stringId, String args) {
        String srcText = getContext().getString(stringId, args);
        Spannable spannable = new SpannableString(srcText);
        if (args == null) {
            return spannable;
        }
        // indexOf finds the first match, so if the template already holds the same digits earlier,
        // that earlier span is colored. If args is absent, indexOf gives -1, setSpan throws, and
        // the catch returns the text uncolored.
        int startIndex = srcText.indexOf(args);
        int endIndex = startIndex + String.valueOf(args).length();
        try {
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                    R.color.wallpaperdd_theme_color)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannable;
    }

    /**
     * Receives taps on the level and medal sections and is set through setCallBack().
     */
    public interface CallBack {
        void onLevelClick();

        void onMedalClick();
    }
}
