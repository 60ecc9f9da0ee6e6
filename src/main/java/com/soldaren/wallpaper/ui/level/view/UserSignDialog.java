/*
 * Dialog fragment for daily sign-in. From the SignInfo held by UserSignViewModel, it shows the
 * button state, streak days, tomorrow's reward and two rows of day cells. The button (only when
 * today is not signed) and the row cells both call the view model's signIn. A non-null result from
 * its LiveData marks today signed, adds one day, rebinds the views and broadcasts
 * "event_user_sign_in". Views are nulled in onDestroyView, and bindSignInfo checks for that, so a
 * late result updates only the data.
 */
package com.soldaren.wallpaper.ui.level.view;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.base.dialog.BaseVMDialogFragment;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.commonres.ui.ProtocolClickableSpan;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.level.LogTaskData;
import com.soldaren.wallpaper.model.level.SignInfo;
import com.soldaren.wallpaper.model.level.TomorrowSignData;
import com.soldaren.wallpaper.ui.level.UserLevelActivity;
import com.soldaren.wallpaper.ui.level.view.signin.SignDialogView;
import com.soldaren.wallpaper.utils.SpannableUtils;

import java.util.Locale;

public class UserSignDialog extends BaseVMDialogFragment<UserSignViewModel> implements SignDialogView.OnSignClickListener {

	private SignDialogView firstSignRow;
	private SignDialogView secondSignRow;
	private TextView       signDaysText;
	private TextView       tomorrowExpText;
	private TextView       signInText;
	private ImageView      closeImage;

	/**
	 * Makes the whole tip a single clickable span in the theme color; a click logs an event, opens
	 * the level detail page and closes the dialog.
	 */
	private SpannableStringBuilder buildTaskTip() {
		String head = getString(R.string.wallpaperdd_sign_dialog_task_tip);
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(head);
		stringBuilder.setSpan(new ProtocolClickableSpan(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_SIGN_GET_COIN_TIP_CLICK");
				RouterManger.userLevelDetail(mActivity);
				dismiss();
			}
		}, true, R.color.common_theme_color), 0, head.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return stringBuilder;
	}

	public static UserSignDialog newInstance() {
		return new UserSignDialog();
	}

	@Override
	protected void initListener() {
		firstSignRow.setSignClickListener(this);
		secondSignRow.setSignClickListener(this);
		signInText.setOnClickListener(this::onSignInClick);
		closeImage.setOnClickListener(this::onCloseClick);
	}

	@Override
	protected void initView(View view) {
		signDaysText = view.findViewById(R.id.sign_days_tv);
		tomorrowExpText = view.findViewById(R.id.sign_tomorrow_exp_tv);
		firstSignRow = view.findViewById(R.id.sign_linear_view1);
		secondSignRow = view.findViewById(R.id.sign_linear_view2);
		signInText = view.findViewById(R.id.sign_in_tv);
		closeImage = view.findViewById(R.id.sign_close_iv);
		TextView tvTaskTip = view.findViewById(R.id.task_tip_tv);
		// The tip links to the level page, so it is hidden when the dialog is already shown over
		// that page.
		if (mActivity instanceof UserLevelActivity) {
			tvTaskTip.setVisibility(View.GONE);
		} else {
			tvTaskTip.setVisibility(View.VISIBLE);
			tvTaskTip.setText(buildTaskTip());
			// The transparent highlight keeps the tapped span from being tinted, and
			// LinkMovementMethod lets the span receive clicks.
			tvTaskTip.setHighlightColor(Color.TRANSPARENT);
			tvTaskTip.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// Binds whatever SignInfo the view model loaded; a null one leaves the layout's defaults.
		bindSignInfo(mViewModel.signInfo);
	}

	@Override
	protected void observeLiveData() {
		super.observeLiveData();
		// Observed with the fragment as owner, so results stop arriving once it is destroyed.
		mViewModel.getSignLiveData().observe(this, this::onSignResult);
	}

	private void onSignInClick(View view) {
		// Ignores taps once today is signed, so no second request is sent from the button.
		if (!mViewModel.isTodaySigned()) {
			onSignIn();
		}
	}

	private void onCloseClick(View view) {
		dismiss();
	}

	private void onSignResult(LogTaskData logTaskData) {
		if (logTaskData != null) {
			onSignSuccess();
		}
	}

	private void onSignSuccess() {
		if (mViewModel != null && mViewModel.signInfo != null) {
			// Updates the cached SignInfo in place instead of reloading it, so the dialog shows
			// the new state at once.
			mViewModel.signInfo.setTodaySigned();
			mViewModel.signInfo.setDays(mViewModel.signInfo.getDays() + 1);
			bindSignInfo(mViewModel.signInfo);
		}
		EventManager.getInstance().sendEvent("event_user_sign_in");
	}

	private void bindSignInfo(SignInfo signInfo) {
		// Returns early if the activity is gone or the views were released in onDestroyView.
		if (ActivityUtils.isDestroy(mActivity) || signInText == null || signDaysText == null || tomorrowExpText == null
				|| firstSignRow == null || secondSignRow == null) {
			return;
		}
		if (signInfo == null) {
			return;
		}
		if (signInfo.isTodaySigned()) {
			signInText.setText(getString(R.string.wallpaperdd_sign_dialog_signed));
			// The button is selected only while today is still unsigned.
			signInText.setSelected(false);
		} else {
			signInText.setText(getString(R.string.wallpaperdd_sign_dialog_un_sign));
			signInText.setSelected(true);
		}
		Spannable span = SpannableUtils
				.getSpan(mActivity, R.string.wallpaperdd_sign_dialog_days, String.valueOf(signInfo.getDays()), ContextCompat.getColor(mActivity, R.color.common_theme_color), 0, false);
		signDaysText.setText(span);
		TomorrowSignData tomorrowData = signInfo.getTomorrowData();
		// Without tomorrow data the text keeps its previous content.
		if (tomorrowData != null) {
			tomorrowExpText.setText(String.format(Locale.getDefault(), "明日签到 +%1$d%2$s", tomorrowData.getExp(), tomorrowData.isCoin() ? "多多币" : "经验值"));
		}
		// Four cells and three gaps fill the width left after 20dp and 16dp margins on each side.
		// At 3px per dp on a 1080px screen: 1080 - 120 - 96 = 864, and (864 - 3 * 24) / 4 = 198px.
		int singContentWidth = (int) (ScreenUtils.getScreenWidth() - DensityUtils.dp2px(20) * 2 - DensityUtils.dp2px(16) * 2);
		int cellMargin = (int) DensityUtils.dp2px(8);
		int cellWidth = (singContentWidth - cellMargin * 3) / 4;
		firstSignRow.setWidth(cellWidth, cellMargin);
		secondSignRow.setWidth(cellWidth, cellMargin);
		// The first row shows days 1-4 and the second days 5-7, so the sign list must hold at
		// least seven entries.
		firstSignRow.setSignDataList(signInfo.getSignList().subList(0, 4));
		secondSignRow.setSignDataList(signInfo.getSignList().subList(4, 7));
	}

	@Override
	public void onSignIn() {
		// Reached from the row cells through OnSignClickListener and from the button after its
		// check.
		mViewModel.signIn();
	}

	@Override
	protected void setWindowStyle(Dialog dialog) {
		// The back key dismisses the dialog, but touches outside it do not.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_dialog_user_sign;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Released so bindSignInfo's null checks stop a late sign-in result from touching views
		// that are gone.
		firstSignRow = null;
		secondSignRow = null;
		signDaysText = null;
		tomorrowExpText = null;
		signInText = null;
		closeImage = null;
	}
}
