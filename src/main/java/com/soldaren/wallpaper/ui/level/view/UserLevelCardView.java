/*
 * Shows the user's level card. It inflates its layout into itself, sizes the card from the screen
 * width, and fills in the level text, total exp, remaining exp and a LevelProgressView from a
 * LevelData. Level art is loaded with Glide. When a sign-in result is passed, images reload only
 * on level-up, so an unchanged card keeps its current art.
 */
package com.soldaren.wallpaper.ui.level.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.commonres.utils.GlideRequestOptions;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.level.LevelData;
import com.soldaren.wallpaper.model.level.LogTaskData;

import java.util.Locale;

public class UserLevelCardView extends RelativeLayout {

	private RelativeLayout    rootView;
	private ImageView         levelBgView;
	private ImageView         levelLogoView;
	private TextView          levelText;
	private TextView          userExpText;
	private TextView          upExpText;
	private LevelProgressView progressView;

	public UserLevelCardView(Context context) {
		this(context, null);
	}

	public UserLevelCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UserLevelCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		View.inflate(context, R.layout.wallpaperdd_activity_user_level_card_view, this);
		initViews();
	}

	/**
	 * Formats the string resource with value and makes the first occurrence of value 16sp, white
	 * and bold. A null value returns the formatted text with no spans. If value is not found,
	 * indexOf gives -1, setSpan throws, and the catch returns the text unstyled.
	 */
	private Spannable buildHighlightText(@StringRes int stringId, String value) {
		String str = getContext().getString(stringId, value);
		Spannable ssb = new SpannableString(str);

		if (value == null) {
			return ssb;
		}
		int index = str.indexOf(value);

		try {
			ssb.setSpan(new AbsoluteSizeSpan((int) DensityUtils.sp2px(16)), index, index + value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(Color.WHITE), index, index + value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new StyleSpan(Typeface.BOLD), index, index + value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ssb;
	}

	private void initViews() {
		this.rootView = findViewById(R.id.root_view);
		this.levelBgView = findViewById(R.id.level_bg_iv);
		this.levelLogoView = findViewById(R.id.level_logo_iv);
		this.levelText = findViewById(R.id.user_level_tv);
		this.userExpText = findViewById(R.id.user_exp_tv);
		this.upExpText = findViewById(R.id.up_exp_tv);
		this.progressView = findViewById(R.id.user_level_progress_view);
		float margin = DensityUtils.dp2px(12);
		// 卡片按比例来定义
		int cardWidth = (int) ((int) (ScreenUtils.getScreenWidth() - margin * 2) * 0.5654762f);
		// The computed value is used as the card's height, while its width fills the parent.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, cardWidth);
		this.rootView.setLayoutParams(layoutParams);
	}

	public void setLevelData(LevelData levelData, LogTaskData logTaskData) {
		if (levelData == null) {
			return;
		}
		if (logTaskData != null) {
			// On level-up the icon always reloads, but the background reloads only when (level -
			// 1) % 4 == 0. That covers levels 1, 5, 9 and so on, the first level of each group of
			// four that LevelProgressView draws.
			if (logTaskData.isLevelUp()) {
				GlideImageLoader.bindImage(getContext(), levelData.getIcon(), levelLogoView, GlideRequestOptions.getTransparentOptions());
				if ((levelData.getLevel() - 1) % 4 == 0) {
					GlideImageLoader.bindImage(getContext(), levelData.getImage(), levelBgView, GlideRequestOptions.getTransparentOptions());
				}
			}
		} else {
			// Without a sign-in result, both images are loaded.
			GlideImageLoader.bindImage(getContext(), levelData.getImage(), levelBgView, GlideRequestOptions.getTransparentOptions());
			GlideImageLoader.bindImage(getContext(), levelData.getIcon(), levelLogoView, GlideRequestOptions.getTransparentOptions());
		}
		levelText.setText(String.format(Locale.getDefault(), "Lv %d", levelData.getLevel()));
		userExpText.setText(buildHighlightText(R.string.wallpaperdd_user_level_current_exp, String.valueOf(levelData.getTotalExp())));
		// upExp is passed as the exp still needed; LevelProgressView subtracts it from upTotalExp
		// to get the part already earned.
		progressView.setLevelData(levelData.getLevel(), levelData.getUpExp(), levelData.getUpTotalExp());

		// Levels of 32 and above get the top-level text. Every other level shows the remaining exp.
		if (levelData.getLevel() >= 32) {
			upExpText.setText("您已到达顶级了哦~");
		} else {
			upExpText.setText(buildHighlightText(R.string.wallpaperdd_user_level_up_exp, String.valueOf(levelData.getUpExp())));
		}
	}
}
