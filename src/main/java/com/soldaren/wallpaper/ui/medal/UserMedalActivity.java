/*
 * Shows the logged-in user's medal wall: a header with name, avatar, got/total count and three
 * worn-medal slots, above a UserMedalListFragment placed in content_fl. The activity owns
 * checkedMedals, a slot-index-to-medal map that loadWearMedals fills from the worn medals held by
 * WallpaperLoginUtils. The fragment reads that map through OnDataListener, reports each toggle
 * through checkMedal, and calls updateWearMedal after wearing changes. Tapping a slot or the wear
 * button expands the app bar and asks the fragment to show its check view, sized by
 * checkViewHeight. onCreate must run loadWearMedals before initView, because initHeadView ends by
 * drawing the slots from that map.
 */
package com.soldaren.wallpaper.ui.medal;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.imageloader.SimpleLoadingListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.round.RoundButton;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.NotchUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StatusBarUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.model.medal.MedalDetailData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.SpannableUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 用户勋章界面
 **/
public class UserMedalActivity extends BaseActivity {
	private static final String TAG = UserMedalActivity.class.getSimpleName();
	/**
	 * Intent extra key for showGotDialog; when the extra is absent onCreate falls back to true.
	 */
	private static final String EXTRA_SHOW_GOT_DIALOG = "extra_is_show_got_dialog";

	private UserMedalListFragment medalListFragment;

	private View headView;

	private ImageView medalView1;
	private ImageView medalView2;
	private ImageView medalView3;
	private LinearLayout medalLayout;
	private RoundButton wearMedalButton;

	private AppBarLayout appBarLayout;

	/**
	 * Screen space left below the header, handed to the fragment through getCheckViewHeight; it
	 * stays 0 until computeCheckViewHeight runs after the first layout pass.
	 */
	private int checkViewHeight;


	// 是否显示获得勋章对话框
	private boolean showGotDialog;

	// 选中的勋章map
	private HashMap<Integer, MedalData> checkedMedals;

	/**
	 * One listener shared by all three slots and the wear button; showCheckMedalViewDelayed also
	 * calls it with a null view, so it must not use its argument.
	 */
	private View.OnClickListener medalClickListener;


	public static void start(Activity activity) {
		start(activity, true);
	}

	/**
	 * When nobody is logged in the login route opens instead and this page is never started.
	 */
	public static void start(Activity activity, boolean isShowGotDialog) {
		if (!WallpaperLoginUtils.getInstance().isLogin()) {
			RouterManger.login(activity);
		} else {
			Intent intent = new Intent(activity, UserMedalActivity.class);
			intent.putExtra(EXTRA_SHOW_GOT_DIALOG, isShowGotDialog);
			activity.startActivity(intent);
		}
	}

	@Override
	protected void initStatusBar() {
		setTranslucentStatusBar();
		StatusBarUtils.setStatusBarLightMode(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checked again because the page can be started without going through start(); finishing
		// here happens before any view or listener is set up.
		if (!WallpaperLoginUtils.getInstance().isLogin()) {
			finish();
			return;
		}
		setContentView(R.layout.wallpaperdd_activity_user_medal);
		StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_USER_MEDAL_DETAIL_PAGE_SHOW");
		Intent intent = getIntent();
		if (intent != null) {
			showGotDialog = intent.getBooleanExtra(EXTRA_SHOW_GOT_DIALOG, true);
		}

		loadWearMedals();

		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the views lets the null guards in updateCheckedMedal, updateMedalView and
		// showCheckMedalViewDelayed turn late callbacks into no-ops.
		medalView1 = null;
		medalView2 = null;
		medalView3 = null;
		medalLayout = null;
		wearMedalButton = null;
		headView = null;
		appBarLayout = null;
		medalClickListener = null;

		if (checkedMedals != null) {
			checkedMedals.clear();
			checkedMedals = null;
		}
		if (medalListFragment != null) {
			// Detaches the listener so the fragment no longer calls back into this destroyed
			// activity or its cleared map.
			medalListFragment.setDataListener(null);
			medalListFragment = null;
		}
	}

	private void initView() {
		DDTopBar topBar = findViewById(R.id.top_bar);
		appBarLayout = findViewById(R.id.appbar_view);
		topBar.setTitle("我的勋章墙");
		topBar.setLeftBackClickListener(this::onBackClick);
		initHeadView();

		medalListFragment = UserMedalListFragment.newInstance();
		medalListFragment.setDataListener(new UserMedalListFragment.OnDataListener() {
			@Override
			public List<MedalData> getCheckedMedalList() {
				List<MedalData> checkedList = new ArrayList<>();
				for (Map.Entry<Integer, MedalData> entry : checkedMedals.entrySet()) {
					if (entry.getValue() != null) {
						checkedList.add(entry.getValue());
					}
				}
				return checkedList;
			}

			@Override
			public void updateWearMedal() {
				DDLog.d(TAG, "updateWearMedal");
				// 更新佩戴的勋章列表
				loadWearMedals();

				// 更新勋章显示信息
				updateMedalView();
			}

			@Override
			public void checkMedal(MedalData medalData) {
				updateCheckedMedal(medalData);
			}

			@Override
			public boolean isShowGotDialog() {
				return showGotDialog;
			}

			@Override
			public int getCheckViewHeight() {
				return checkViewHeight;
			}

			@Override
			public void onLoadData(MedalDetailData detailData) {
				DDLog.d(TAG, "onLoadData");
				if (detailData != null) {
					if (headView != null) {
						// 显示已获得勋章数量
						int gotCount = detailData.getGetMedalCount();
						int totalCount = detailData.getTotalMedalCount();

						String prefixStr = "已获得勋章 ";
						Spannable medalCountText = SpannableUtils.getSpan(
								String.format(Locale.getDefault(),
									prefixStr + "%1$d/%2$d", gotCount, totalCount),
								String.valueOf(gotCount),
								ContextCompat.getColor(BaseApplication.getContext(), R.color.common_theme_color),
								0, false);
						TextView getMedalTv = headView.findViewById(R.id.got_medal_tv);
						getMedalTv.setText(medalCountText);

						// With the got-medal dialog off, the check view opens by itself 500 ms
						// after the data arrives.
						if (!showGotDialog) {
							showWearMedal();
						}
					}
				}
			}
		});
		getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.content_fl, medalListFragment, UserMedalListFragment.class.getSimpleName())
			.commitAllowingStateLoss();
	}

	/**
	 * Picks a slot for a toggled medal: the slot already holding the same id, else the first empty
	 * of 0 and 1, else slot 2. Example: slots 0 and 1 filled, slot 2 holding D, and C is checked,
	 * so C replaces D at key 2 and in medalView3.
	 */
	private void updateCheckedMedal(MedalData checkMedalData) {
		if (checkMedalData == null || checkedMedals == null
			|| medalView1 == null|| medalView2 == null|| medalView3 == null) {
			return;
		}

		int checkIndex = -1;
		for (Map.Entry<Integer, MedalData> entry : checkedMedals.entrySet()) {
			MedalData medalData = entry.getValue();
			if (medalData == null) {
				continue;
			}
			if (medalData.getId() == checkMedalData.getId()) {
				checkIndex = entry.getKey();
				break;
			}
		}

		// 该勋章未被选中
		if (checkIndex == -1) {
			// A get on an absent key returns null, so a slot removed earlier counts as empty here.
			if (checkedMedals.get(0) == null) {
				checkIndex = 0;
			} else if (checkedMedals.get(1) == null) {
				checkIndex = 1;
			} else {
				checkIndex = 2;
			}
		}

		ImageView checkView;
		if (checkIndex == 0) {
			checkView = medalView1;
		} else if (checkIndex == 1) {
			checkView = medalView2;
		} else {
			checkView = medalView3;
		}
		// A checked medal fills the slot and animates its icon in; an unchecked one frees the slot
		// and shows the add icon again.
		if (checkMedalData.isChecked()) {
			checkedMedals.put(checkIndex, checkMedalData);
			loadMedalIcon(checkView, checkMedalData.getIcon());
		} else {
			checkedMedals.remove(checkIndex);
			checkView.setImageResource(R.drawable.wallpaperdd_icon_user_medal_head_add);
		}

		// The slot row and the wear button are shown alternately, depending on whether any slot is
		// filled.
		if (checkedMedals.size() > 0) {
			medalLayout.setVisibility(View.VISIBLE);
			wearMedalButton.setVisibility(View.GONE);
		} else {
			medalLayout.setVisibility(View.GONE);
			wearMedalButton.setVisibility(View.VISIBLE);
		}
	}

	private void initHeadView() {
		headView = findViewById(R.id.user_medal_head_view);
		// headView has no height until it is laid out, so the measurement is posted to run after
		// layout.
		if (checkViewHeight <= 0) {
			headView.post(this::computeCheckViewHeight);
		}
		UserData userData = WallpaperLoginUtils.getInstance().getUserData();
		// 显示昵称信息、头像
		TextView nameTv = headView.findViewById(R.id.name_tv);
		nameTv.setText(userData.getName());
		ImageView authorView = headView.findViewById(R.id.author_iv);
		GlideImageLoader.bindImage(mActivity, userData.getPic(), authorView);

		// 佩戴的勋章
		medalClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Expands the app bar so the full header is visible before the fragment shows its
				// check view.
				if (appBarLayout != null) {
					appBarLayout.setExpanded(true);
				}
				if (medalListFragment != null) {
					medalListFragment.showCheckMedalView();
				}
			}
		};
		medalLayout = headView.findViewById(R.id.medal_ll);
		medalView1 = headView.findViewById(R.id.medal1_iv);
		medalView2 = headView.findViewById(R.id.medal2_iv);
		medalView3 = headView.findViewById(R.id.medal3_iv);
		wearMedalButton = headView.findViewById(R.id.wear_medal_btn);
		medalView1.setOnClickListener(medalClickListener);
		medalView2.setOnClickListener(medalClickListener);
		medalView3.setOnClickListener(medalClickListener);
		wearMedalButton.setOnClickListener(medalClickListener);
		// Draws the slots from checkedMedals, which onCreate has already filled.
		updateMedalView();
	}

	private void computeCheckViewHeight() {
		// Screen height plus notch height minus header height, e.g. 2200 + 80 - 600 = 1680; below
		// KITKAT the status bar height is subtracted as well.
		int screenSize = ScreenUtils.getScreenHeight() + NotchUtils.getNotchHeight(mActivity);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			checkViewHeight = screenSize - headView.getHeight();
		} else {
			checkViewHeight = screenSize - ScreenUtils.getStatusBarHeight() - headView.getHeight();
		}
	}

	private void onBackClick(View v) {
		finish();
	}

	public void showWearMedal() {
		// Waits 500 ms before opening the check view.
		CommonUtils.postDelayed(this::showCheckMedalViewDelayed, 500L);
	}

	private void showCheckMedalViewDelayed() {
		// The activity may be destroyed during the delay, and onDestroy nulls the listener, so
		// both are checked.
		if (!ActivityUtils.isDestroy(mActivity) && medalClickListener != null) {
			medalClickListener.onClick(null);
		}
	}

	/**
	 * Keys are assigned 0, 1, 2… in list order with nulls skipped, e.g. worn [A, null, B] gives
	 * {0:A, 1:B}; updateMedalView draws only keys 0 to 2.
	 */
	private void loadWearMedals() {
		// 用已佩戴的勋章重新填充选中勋章
		if (checkedMedals == null) {
			checkedMedals = new LinkedHashMap<>();
		} else {
			checkedMedals.clear();
		}
		List<MedalData> wearMedals = WallpaperLoginUtils.getInstance().getWearMedalData();
		if (wearMedals != null) {
			for (int i = 0; i < wearMedals.size(); i++) {
				MedalData medalData = wearMedals.get(i);
				if (medalData != null) {
					checkedMedals.put(checkedMedals.size(), medalData);
				}
			}
		}
	}

	/**
	 * 更新佩戴勋章的显示
	 */
	public void updateMedalView() {
		// Returns early before initHeadView has bound the views, and again after onDestroy has
		// cleared them.
		if (medalLayout == null
			|| medalView1 == null || medalView2 == null || medalView3 == null
			|| wearMedalButton == null) {
			return;
		}
		if (checkedMedals == null || checkedMedals.size() == 0) {
			medalLayout.setVisibility(View.GONE);
			wearMedalButton.setVisibility(View.VISIBLE);

			medalView1.setImageResource(R.drawable.wallpaperdd_icon_user_medal_head_add);
			medalView2.setImageResource(R.drawable.wallpaperdd_icon_user_medal_head_add);
			medalView3.setImageResource(R.drawable.wallpaperdd_icon_user_medal_head_add);
		} else {
			medalLayout.setVisibility(View.VISIBLE);
			wearMedalButton.setVisibility(View.GONE);

			// Slot i shows the medal at key i only when the size exceeds i, so this relies on keys
			// being contiguous from 0, as loadWearMedals builds them.
			int checkCount = checkedMedals.size();
			if (checkCount >= 1) {
				GlideImageLoader.bindImage(mActivity,
					MedalData.getMedalUrl(checkedMedals.get(0)),
					medalView1);
			} else {
				medalView1.setImageResource(R.drawable.wallpaperdd_icon_user_medal_head_add);
			}
			if (checkCount >= 2) {
				GlideImageLoader.bindImage(mActivity,
					MedalData.getMedalUrl(checkedMedals.get(1)),
					medalView2);
			} else {
				medalView2.setImageResource(R.drawable.wallpaperdd_icon_user_medal_head_add);
			}
			if (checkCount >= 3) {
				GlideImageLoader.bindImage(mActivity,
					MedalData.getMedalUrl(checkedMedals.get(2)),
					medalView3);
			} else {
				medalView3.setImageResource(R.drawable.wallpaperdd_icon_user_medal_head_add);
			}
		}
	}

	/**
	 * Unlike updateMedalView, this load passes a listener, so only medals picked on this page get
	 * the scale-in animation.
	 */
	private void loadMedalIcon(ImageView logoView, String logoUrl) {
		GlideImageLoader.bindImage(mActivity, logoUrl, logoView, null, new ScaleInLoadingListener(logoView));
	}



	/**
	 * Holds the ImageView weakly so a pending image load does not keep the view reachable after
	 * the page is gone.
	 */
	private static class ScaleInLoadingListener extends SimpleLoadingListener {
		private WeakReference<ImageView> imageRef = null;

		public ScaleInLoadingListener(ImageView iv) {
			imageRef = new WeakReference<>(iv);
		}

		@Override
		public void onSuccess(String imgUri) {
			if (imageRef == null || imageRef.get() == null) {
				return;
			}
			// Both axes grow from 0 to 1 together over 1200 ms with a spring interpolator, so the
			// icon pops into its slot.
			ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(imageRef.get(), View.SCALE_X, 0.0f, 1.0f);
			ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(imageRef.get(), View.SCALE_Y, 0.0f, 1.0f);
			AnimatorSet set = new AnimatorSet();
			set.setDuration(1200);
			set.setInterpolator(new SpringScaleInterpolator(0.6f));
			set.playTogether(scaleXAnimator, scaleYAnimator);
			set.start();
		}

		@Override
		public void onFail(String imgUri, String reason) {
		}
	}
}
