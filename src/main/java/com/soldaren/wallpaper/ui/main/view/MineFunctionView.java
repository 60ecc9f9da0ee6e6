/*
 * Shows a panel of four entries (coin, shop, level and medal) and opens a different screen for
 * each one. updateLevelMedalView fills the entries from the login state and the user's level and
 * medal data. initListener attaches click handlers that ignore fast repeat clicks. While the view
 * is attached and visible, the coin icon spins on its Y axis. When a spin ends, the next one is
 * scheduled. Attach and visibility changes can also start a spin, but a timestamp gate stops them
 * from restarting one that began moments before.
 */
package com.soldaren.wallpaper.ui.main.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.base.BaseView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.level.LevelData;
import com.soldaren.wallpaper.model.medal.UserMedalData;
import com.soldaren.wallpaper.ui.coin.goods.CoinShopActivity;
import com.soldaren.wallpaper.ui.coin.task.CoinTaskActivity;
import com.soldaren.wallpaper.ui.medal.UserMedalActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.SpannableUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

public class MineFunctionView extends BaseView {
	private static final String TAG = MineFunctionView.class.getSimpleName();
	/**
	 * Built lazily by startRotationAnimation and reused for later spins. It is reset to null only
	 * by cancelRotationAnimator.
	 */
	private ObjectAnimator rotationAnimator;
	private MineFunctionItemView shopView;
	private MineFunctionItemView levelView;
	private MineFunctionItemView medalView;
	private MineFunctionItemView coinView;

	/**
	 * Set when the animator reports that it has started. It starts at 0, so the first start always
	 * passes the 6000 ms gate.
	 */
	private long lastAnimationStartTime;
	/**
	 * Holds the last value given to onVisibilityChanged. Its default of 0 equals View.VISIBLE, so
	 * the view counts as visible before any callback.
	 */
	private int visibility;

	public MineFunctionView(Context context) {
		this(context, null);
	}

	public MineFunctionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MineFunctionView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void cancelRotationAnimator() {
		if (rotationAnimator != null) {
			// Listeners are removed before cancelling so no further spin is chained, and the field is
			// cleared, so the next start builds a new animator.
			rotationAnimator.removeAllListeners();
			rotationAnimator.cancel();
			rotationAnimator = null;
		}
	}

	/**
	 * Each of the four click handlers does nothing during the isFastClick window or when there is
	 * no Activity. Otherwise it logs the entry's label and opens that entry's screen.
	 */
	private void onCoinViewClick(View view) {
		Activity context = getActivity();
		if (!CommonUtils.isFastClick() && (context != null)) {
			UmengEvent.logUserListClick("多多币中心");
			CoinTaskActivity.start(context);
		}
	}

	private void onShopViewClick(View view) {
		Activity context = getActivity();
		if (!CommonUtils.isFastClick() && (context != null)) {
			UmengEvent.logUserListClick("多多小店");
			CoinShopActivity.start(context);
		}
	}

	private void onLevelViewClick(View view) {
		Activity context = getActivity();
		if (!CommonUtils.isFastClick() && (context != null)) {
			UmengEvent.logUserListClick("我的等级");
			RouterManger.userLevelDetail(context);
		}
	}

	private void onMedalViewClick(View view) {
		Activity context = getActivity();
		if (!CommonUtils.isFastClick() && (context != null)) {
			UmengEvent.logUserListClick("我的勋章");
			UserMedalActivity.start(context, true);
		}
	}

	private void startRotationAnimation() {
		// 检查超过 6 秒了才启动动画
		if (System.currentTimeMillis() - lastAnimationStartTime > 6000) {
			// Nothing happens until initView has found coinView and its icon view exists.
			if (coinView != null && coinView.getRightIv() != null) {
				if (rotationAnimator == null) {
					// One full 0 to 360 degree turn lasting 1000 ms, played once per start.
					rotationAnimator = ObjectAnimator.ofFloat(coinView.getRightIv(), View.ROTATION_Y, 0, 360);
					rotationAnimator.setDuration(1000);
					rotationAnimator.setRepeatCount(0);
					rotationAnimator.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
							lastAnimationStartTime  = System.currentTimeMillis();
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// The end listener chains the next spin, 5500 ms after this one ends.
							// The runnable checks visibility and attachment again when it runs,
							// because either may have changed during the wait. It resets the
							// timestamp to 0 so that the 6-second gate lets the next start
							// through.
							if (MineFunctionView.this.visibility == View.VISIBLE) {
								CommonUtils.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (MineFunctionView.this.visibility == View.VISIBLE
												&& MineFunctionView.this.isAttachedToWindow()) {
											MineFunctionView.this.lastAnimationStartTime  = 0;
											MineFunctionView.this.startRotationAnimation();
										}
									}
								}, 5500);
							}
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}
					});
				} else {
					// cancel stops a spin that is running before it restarts. On Android,
					// cancelling a running animator also calls onAnimationEnd, which schedules a
					// follow-up spin.
					rotationAnimator.cancel();
				}

				// The 500 ms delay is set again before every start, whether the animator is new or
				// reused.
				rotationAnimator.setStartDelay(500);
				rotationAnimator.start();
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_view_mine_function_layout;
	}

	@Override
	protected void initView() {
		// The casts require these ids in the layout to be MineFunctionItemView. The text is filled
		// right away, so the entries are never blank.
		this.coinView = (MineFunctionItemView)findViewById(R.id.coin_view);
		this.shopView = (MineFunctionItemView)findViewById(R.id.shop_view);
		this.levelView = (MineFunctionItemView)findViewById(R.id.level_view);
		this.medalView = (MineFunctionItemView)findViewById(R.id.medal_view);
		updateLevelMedalView();
	}

	@Override
	protected void initListener() {
		// Relies on initView having found all four views; a null one throws here.
		coinView.setOnClickListener(this::onCoinViewClick);
		shopView.setOnClickListener(this::onShopViewClick);
		levelView.setOnClickListener(this::onLevelViewClick);
		medalView.setOnClickListener(this::onMedalViewClick);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		DDLog.d(TAG,"onAttachedToWindow()");
		startRotationAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		DDLog.d(TAG, "onDetachedFromWindow()");
		// Cancels the spin and drops the animator. Any delayed runnable already posted checks
		// isAttachedToWindow, so it will not restart the spin.
		cancelRotationAnimator();
	}

	@Override
	protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		DDLog.d(TAG,"onVisibilityChanged visible == " + visibility);
		// The end listener and the delayed runnable read this stored value later. Becoming hidden
		// does not cancel a spin in progress; it only stops the next spin from being scheduled.
		this.visibility = visibility;
		if (visibility == View.VISIBLE) {
			startRotationAnimation();
		}
	}

	public void updateSignView() {
	}

	public void updateLevelMedalView() {
		// Does nothing until initView has set all four views.
		if (coinView != null && shopView != null && levelView != null && medalView != null) {
			// The coin and shop entries show the same content whether or not the user is logged
			// in.
			coinView.setRightImageResource(R.drawable.wallpaperdd_icon_user_coin);
			coinView.setNameText(getContext().getString(R.string.wallpaperdd_mine_coin_view_name));
			coinView.setDescText(getContext().getString(R.string.wallpaperdd_mine_coin_view_un_login_desc));

			shopView.setRightImageResource(R.drawable.wallpaperdd_icon_user_shop);
			shopView.setNameText(getContext().getString(R.string.wallpaperdd_mine_shop_view_name));
			shopView.setDescText(getContext().getString(R.string.wallpaperdd_mine_shop_view_un_login_desc));

			if (WallpaperLoginUtils.getInstance().isLogin()) {
				UserData userData = WallpaperLoginUtils.getInstance().getUserData();
				// userData is dereferenced without a check, so isLogin() returning true must come
				// with a non-null user.
				LevelData levelInfo = userData.getLevelInfo();
				if (levelInfo != null) {
					GlideImageLoader.bindImage(getContext(), levelInfo.getIcon(), levelView.getRightIv());
					levelView.setNameText(getContext().getString(R.string.wallpaperdd_mine_level_view_logined_name, levelInfo.getLevel()));
					// Level 32 or above shows the max-level text. Below that, SpannableUtils
					// builds the description from the template string and getUpExp(), using the
					// theme color.
					if (levelInfo.getLevel() >= 32) {
						levelView.setDescText("您已满级");
					} else {
						Spannable span = SpannableUtils.getSpan(getContext(), R.string.wallpaperdd_mine_level_view_logined_desc,
								String.valueOf(levelInfo.getUpExp()), ContextCompat.getColor(getContext(), R.color.common_theme_color), 0, false);
						levelView.setDescText(span);
					}
				} else {
					// A logged-in user without level info gets the logged-out icon and name, but a
					// different description from the logged-out branch.
					levelView.setRightImageResource(R.drawable.wallpaperdd_icon_user_level_un_login);
					levelView.setNameText(getContext().getString(R.string.wallpaperdd_mine_level_view_un_login_name));
					levelView.setDescText("做任务赚经验");
				}

				UserMedalData medalData = userData.getUserMedalData();
				// Missing medal data is shown as a count of 0.
				int medalCount = 0;
				if (medalData != null) {
					medalCount = medalData.getTotalCount();
				}
				medalView.setRightImageResource(R.drawable.wallpaperdd_icon_user_medal_login);
				medalView.setNameText(getContext().getString(R.string.wallpaperdd_mine_medal_view_name));
				Spannable span = SpannableUtils.getSpan(getContext(), R.string.wallpaperdd_mine_medal_view_logined_desc,
						String.valueOf(medalCount), ContextCompat.getColor(getContext(), R.color.common_theme_color), 0, false);
				medalView.setDescText(span);
			} else {
				// When logged out, both entries take all their content from resources.
				levelView.setRightImageResource(R.drawable.wallpaperdd_icon_user_level_un_login);
				levelView.setNameText(getContext().getString(R.string.wallpaperdd_mine_level_view_un_login_name));
				levelView.setDescText(getContext().getString(R.string.wallpaperdd_mine_level_view_un_login_desc));

				medalView.setRightImageResource(R.drawable.wallpaperdd_icon_user_medal_un_login);
				medalView.setNameText(getContext().getString(R.string.wallpaperdd_mine_medal_view_name));
				medalView.setDescText(getContext().getString(R.string.wallpaperdd_mine_medal_view_un_login_desc));
			}
		}

	}
}
