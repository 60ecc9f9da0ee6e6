/*
 * Offers a batch-set choice between watching a reward ad and spending a privilege, shows how many
 * privileges remain, and adds a tappable tip that opens the coin task screen. The base dialog
 * hooks are overridden here. initView looks up the views, fills in their texts and logs a shown
 * event, and initListener binds the two options. initView must therefore run first, or the option
 * fields would still be null. Each option dismisses the dialog, then logs the choice and calls the
 * matching callback, but only when a listener is set. Back or an outside tap cancels the dialog
 * with no callback.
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
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.UserDataManager;
import com.soldaren.wallpaper.ui.coin.task.CoinTaskActivity;

import java.util.Locale;

/**
 * 批量设置，选择观看广告 or 使用权益的 dialog
 *
 */
public class BatchSetSelectDialog extends BaseDialog {
	private TextView rewardAdTv;
	private TextView privilegeTv;

	private OnSelectListener selectListener;

	public BatchSetSelectDialog(Context context) {
		super(context);
	}

	private SpannableStringBuilder createTaskTipText() {
		// One clickable span covers the whole tip string. A click logs the same coin tip event key
		// that the download dialog uses, opens the coin task screen from the host activity and
		// dismisses this dialog.
		String text = mActivity.getString(R.string.wallpaperdd_batch_set_dialog_task_tip);
		SpannableStringBuilder spannable = new SpannableStringBuilder(text);
		ProtocolClickableSpan span = new ProtocolClickableSpan(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_DOWN_GET_COIN_TIP_CLICK");
						CoinTaskActivity.start(mActivity);
						BatchSetSelectDialog.this.dismiss();
					}
				}, true, R.color.common_theme_color
		);
		spannable.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}
	//--------------------------Event-----------------------------------
	private void onRewardAdClicked(View view) {
		// Dismissal comes before the listener check, so the dialog closes even with no listener;
		// the analytics event is recorded only when a listener will get the choice.
		dismiss();
		if(selectListener != null){
			UmengEvent.logBatchSetSelectDialog("观看广告");
			selectListener.onSelectRewardAd();
		}
	}

	private void onPrivilegeClicked(View view) {
		dismiss();
		if(selectListener != null){
			UmengEvent.logBatchSetSelectDialog("使用广告劵");
			selectListener.onSelectPrivilege();
		}
	}

	//--------------------------Override-----------------------------------
	@Override
	protected void initListener() {
		rewardAdTv.setOnClickListener(view -> onRewardAdClicked(view));
		privilegeTv.setOnClickListener(view -> onPrivilegeClicked(view));
	}

	@Override
	protected void initView() {
		rewardAdTv = (TextView) findViewById(R.id.reward_ad_tv);
		privilegeTv = (TextView) findViewById(R.id.privilege_tv);

		// The count is read once, when the view is built, and substituted into the resource format
		// string as text; for example, 3 becomes "3".
		privilegeTv.setText(String.format(Locale.getDefault(), getContext().getString(
				R.string.wallpaperdd_batch_set_dialog_free_ad), String.valueOf(UserDataManager.getBatchSetFreeAdCount())
		));

		TextView taskTipTv = (TextView) findViewById(R.id.task_tip_tv);
		taskTipTv.setText(createTaskTipText());
		// A fully transparent highlight keeps the tapped tip from being painted with a selection
		// color.
		taskTipTv.setHighlightColor(0x00000000);
		// Without LinkMovementMethod the TextView would not route taps to the clickable span.
		taskTipTv.setMovementMethod(LinkMovementMethod.getInstance());

		// Logged every time initView runs, so it counts views built rather than user choices.
		UmengEvent.logBatchSetSelectDialog("展示");
	}

	@Override
	protected void initWindow() {
		super.initWindow();
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}
	//--------------------------Logic-----------------------------------
	public void setOnSelectListener(OnSelectListener listener){
		// Can be set at any point before a tap, because the click handlers read the field only
		// when they are clicked.
		this.selectListener = listener;
	}
	// ---------------------------Override---------------------------------
	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_dialog_batch_set_select;
	}
	// ---------------------------Inner---------------------------------
	public interface OnSelectListener{
		void onSelectRewardAd();
		void onSelectPrivilege();
	}
}
