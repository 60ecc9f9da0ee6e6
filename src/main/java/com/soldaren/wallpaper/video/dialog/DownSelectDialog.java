/*
 * Lets the user choose, for a download or set action, among a VIP ad, a reward ad that grants a
 * number of free downloads, and spending a privilege. It has the same structure as the batch
 * dialog. initView fills the option labels from the reward ad count given to the constructor and
 * from the privilege count in UserDataManager. initListener then binds the three option views, so
 * initView must run first, and a tip spanning the whole text opens the coin task screen. Every
 * option dismisses the dialog and then calls its callback if a listener is set; no selection
 * analytics are recorded here.
 */
package com.soldaren.wallpaper.video.dialog;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.base.dialog.BaseDialog;
import com.soldaren.commonres.ui.ProtocolClickableSpan;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.manager.UserDataManager;
import com.soldaren.wallpaper.ui.coin.task.CoinTaskActivity;

import java.util.Locale;

/**
 * 下载，设置弹窗，选择观看广告 or 使用权益
 *
 */
public class DownSelectDialog extends BaseDialog {
	private TextView vipAdTv;
	private TextView rewardAdTv;
	private TextView privilegeTv;

	private OnSelectListener selectListener;

	private int rewardAdCount = 5;

	public DownSelectDialog(Context context, int rewardAdCount) {
		super(context);
		// The count is only stored here and is formatted later, in initView, so it must be known
		// when the dialog is constructed.
		this.rewardAdCount = rewardAdCount;
	}
	private SpannableStringBuilder createTaskTipText() {
		// Uses its own tip text resource but records the same click event key as the batch dialog;
		// a tap opens the coin task screen and closes this dialog.
		String text = mActivity.getString(R.string.wallpaperdd_down_dialog_task_tip);
		SpannableStringBuilder spannable = new SpannableStringBuilder(text);
		ProtocolClickableSpan span = new ProtocolClickableSpan(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_DOWN_GET_COIN_TIP_CLICK");
						CoinTaskActivity.start(mActivity);
						DownSelectDialog.this.dismiss();
					}
				}, true, R.color.common_theme_color
		);
		spannable.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}
	//--------------------------Event-----------------------------------
	private void onVipAdClicked(View view) {
		// Every option follows the same order: dismiss first, then notify the listener only if one
		// is set.
		dismiss();
		if(selectListener != null){
			selectListener.onSelectVipAd();
		}
	}

	private void onRewardAdClicked(View view) {
		dismiss();
		if(selectListener != null){
			selectListener.onSelectRewardAd();
		}
	}

	private void onPrivilegeClicked(View view) {
		dismiss();
		if(selectListener != null){
			selectListener.onSelectPrivilege();
		}
	}
	//--------------------------Override-----------------------------------
	@Override
	protected void initListener() {
		vipAdTv.setOnClickListener(view -> onVipAdClicked(view));
		rewardAdTv.setOnClickListener(view -> onRewardAdClicked(view));
		privilegeTv.setOnClickListener(view -> onPrivilegeClicked(view));
	}

	@Override
	protected void initView() {
		vipAdTv = (TextView) findViewById(R.id.vip_ad_tv);
		rewardAdTv = (TextView) findViewById(R.id.reward_ad_tv);
		privilegeTv = (TextView) findViewById(R.id.privilege_tv);

		// The count is passed as text into the resource format; for example, a count of 5 gives
		// "5", and extra arguments are ignored if the format has no placeholder.
		rewardAdTv.setText(String.format(Locale.getDefault(), getContext().getString(
					R.string.wallpaperdd_free_down_add_count_from_ad), String.valueOf(rewardAdCount)
		));

		// The privilege count is read from UserDataManager when the view is built, so later
		// changes are not shown while the dialog is open.
		privilegeTv.setText(String.format(Locale.getDefault(), getContext().getString(
				R.string.wallpaperdd_free_down_from_privilege), String.valueOf(UserDataManager.getDownFreeAdCount())
		));

		TextView taskTipTv = (TextView) findViewById(R.id.task_tip_tv);
		taskTipTv.setText(createTaskTipText());
		// A transparent highlight and LinkMovementMethod let the span receive taps without a
		// colored flash on the text.
		taskTipTv.setHighlightColor(0x00000000);
		taskTipTv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	protected void initWindow() {
		super.initWindow();
		// Back or an outside tap closes the dialog without calling any OnSelectListener method.
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}
	//--------------------------Logic-----------------------------------
	public void setOnSelectListener(OnSelectListener listener){
		// Click handlers read this field when tapped, so it can be set after construction and
		// before the user acts.
		this.selectListener = listener;
	}
	// ---------------------------Override---------------------------------
	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_dialog_select_down_type;
	}
	// ---------------------------Inner---------------------------------
	public interface OnSelectListener{
		void onSelectVipAd();
		void onSelectRewardAd();
		void onSelectPrivilege();
	}
}
