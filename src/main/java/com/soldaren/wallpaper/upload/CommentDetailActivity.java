/*
 * Shows the detail screen for one comment by hosting a CommentDetailFragment inside this activity.
 * start() packs the list id, comment type, post ids, the comment and a flag into intent extras,
 * and loadIntentExtras() reads them back and checks them before any layout is inflated. The title
 * bar has a back button and a settings button. The settings button opens a popup with share,
 * report and cancel actions. Report opens a second popup where exactly one of four reasons is
 * selected at a time, and the choice is sent through ReportManager.
 */
package com.soldaren.wallpaper.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.WallpaperBaseActivity;
import com.soldaren.wallpaper.manager.ReportManager;
import com.soldaren.wallpaper.list.CommentListProvider.CommentType;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.ShareUtils;
import com.soldaren.wallpaper.utils.ToastUtils;
import com.soldaren.wallpaper.utils.share.ShareChannel;
import com.soldaren.wallpaper.view.PopupDialog;
import com.soldaren.wallpaper.view.ShareDialog;

public class CommentDetailActivity extends WallpaperBaseActivity {
	/**
	 * These extra keys are shared by start() and loadIntentExtras(), so each key must be the same
	 * in both places.
	 */
	private static final String KEY_LIST_ID = "key_list_id";
	private static final String KEY_COMMENT_TYPE = "key_comment_type";
	private static final String KEY_POST_ID = "key_post_id";
	private static final String KEY_POST_SUID = "key_post_suid";
	private static final String KEY_COMMENT_DATA = "key_comment_data";
	private static final String KEY_LOOK_AT_SOURCE = "key_look_at_source";
	private int listId;
	private CommentType commentType;
	private int postId;
	private int postSuid;
	private CommentData commentData;
	private boolean lookAtSource;

	/**
	 * The comment type is stored as its enum name so that loadIntentExtras() can rebuild it with
	 * CommentType.valueOf. The comment is passed as a Parcelable.
	 */
	public static void start(Context ctx, int listId, CommentType commentType,
			int postId, int postSuid, CommentData commentData,
			boolean lookAtSource) {
		Intent intent = new Intent(ctx, CommentDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_LIST_ID, listId);
		bundle.putString(KEY_COMMENT_TYPE, commentType.name());
		bundle.putInt(KEY_POST_ID, postId);
		bundle.putInt(KEY_POST_SUID, postSuid);
		bundle.putBoolean(KEY_LOOK_AT_SOURCE, lookAtSource);
		bundle.putParcelable(KEY_COMMENT_DATA, commentData);
		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are checked before setContentView, so a launch with bad extras shows a toast and
		// finishes without inflating the layout.
		if (!loadIntentExtras()) {
			finish();
			return;
		}
		
		setContentView(R.layout.wallpaperdd_activity_comment_detail);
		TextView title = (TextView) findViewById(R.id.title_name_tv);
		title.setText("评论详情");
		
		findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.title_comment_setting_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSettingsPopup();
			}
		});
		
		// When the activity is recreated, the fragment manager restores the existing fragment.
		// Returning here keeps that fragment and its state instead of replacing it with a fresh
		// one.
		if (savedInstanceState != null) {
			return;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// replace drops any fragment already in the container, so only one detail fragment is
		// shown.
		ft.replace(R.id.content_fl, CommentDetailFragment.newInstance(listId, commentType, postId, postSuid, 
				commentData, lookAtSource));
		// commitAllowingStateLoss lets the transaction run even after the activity state has been
		// saved. The cost is that the transaction can be lost if that state is later restored.
		ft.commitAllowingStateLoss();
	}

	private void showSettingsPopup() {
		if (AppUtils.isFastClick() || activity == null) {
			return;
		}

		View contentView = View.inflate(activity, R.layout.wallpaperdd_comment_detail_setting_popup, null);
		// One dialog holds all three actions, and each action handler dismisses it.
		final PopupDialog dialog = new PopupDialog.PopupDialogBuilder(activity).setContentView(contentView).build();
		contentView.findViewById(R.id.share_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share dialog is shown first and the settings popup is dismissed right after.
				// The actual share runs later, from onShare, once the user picks a channel.
				new ShareDialog.ShareDialogBuilder(activity).setOnShareListener(
						new ShareDialog.OnShareListener() {
							@Override
							public void onShare(ShareDialog dialog, ShareChannel channel) {
								if (activity == null || commentData == null) {
									return;
								}

								// When the comment has no user, the share still goes ahead with an
								// empty name and a suid of -1.
								String name = commentData.getUser() == null ? "" :
										commentData.getUser().getName();
								int suid = commentData.getUser() == null ? -1 :
										commentData.getUser().getSuid();
								ShareUtils.shareComment(activity, commentData.getId(),
										commentData.getText(), name, suid, channel);
							}
						}).show();
				dialog.dismiss();
			}
		});

		contentView.findViewById(R.id.report_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current commentData is passed in. showReportPopup does nothing if it is
				// null.
				showReportPopup(commentData);
				dialog.dismiss();
			}
		});

		contentView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showReportPopup(final CommentData data) {
		if (activity == null || data == null) {
			return;
		}

		View contentView = View.inflate(activity, R.layout.wallpaperdd_report_popup, null);
		final PopupDialog dialog = new PopupDialog.PopupDialogBuilder(activity).setContentView(contentView).build();
		dialog.show();
		final TextView eroticismTv = (TextView) contentView.findViewById(R.id.eroticism_tv);
		final TextView politicsTv = (TextView) contentView.findViewById(R.id.politics_tv);
		final TextView vulgarTv = (TextView) contentView.findViewById(R.id.vulgar_tv);
		final TextView rubbishTv = (TextView) contentView.findViewById(R.id.rubbish_tv);
		// The first option starts out selected, matching the initial selected[0] of 0. Submitting
		// without tapping any option therefore reports reason 0.
		eroticismTv.setSelected(true);
		// report reason: 0 eroticism, 1 politics, 2 vulgar, 3 rubbish
		final int[] selected = {0};
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping an option that is already selected does nothing. Otherwise all four
				// options are cleared and only the tapped one is selected, so exactly one stays
				// selected.
				if (!v.isSelected()) {
					eroticismTv.setSelected(false);
					politicsTv.setSelected(false);
					vulgarTv.setSelected(false);
					rubbishTv.setSelected(false);
					v.setSelected(true);

					switch (v.getId()) {
						case R.id.eroticism_tv:
							selected[0] = 0;
							break;
						case R.id.politics_tv:
							selected[0] = 1;
							break;
						case R.id.vulgar_tv:
							selected[0] = 2;
							break;
						case R.id.rubbish_tv:
							selected[0] = 3;
							break;
					}
				}
			}
		};
		eroticismTv.setOnClickListener(listener);
		politicsTv.setOnClickListener(listener);
		vulgarTv.setOnClickListener(listener);
		rubbishTv.setOnClickListener(listener);
		contentView.findViewById(R.id.submit_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When report returns false, the "already reported" toast is shown instead. The
				// dialog is dismissed in both cases.
				if (ReportManager.report("illegal_cmt", data.getId(), selected[0])) {
					ToastUtils.show("举报完成");
				} else {
					ToastUtils.show("您已经举报过这条评论");
				}
				dialog.dismiss();
			}
		});
	}
	
	private boolean loadIntentExtras() {
		commentData = getIntent().getParcelableExtra(KEY_COMMENT_DATA);
		// A missing post id defaults to -1, which the check below rejects. postSuid is read but
		// never checked.
		postId = getIntent().getIntExtra(KEY_POST_ID, -1);
		postSuid = getIntent().getIntExtra(KEY_POST_SUID, -1);
		commentType = CommentType.valueOf(getIntent().getStringExtra(KEY_COMMENT_TYPE));
		// A missing list id defaults to 0, which passes the check. Only negative values fail it.
		// For example, extras with no key_post_id give postId -1, which shows the toast and
		// returns false.
		listId = getIntent().getIntExtra(KEY_LIST_ID, 0);
		lookAtSource = getIntent().getBooleanExtra(KEY_LOOK_AT_SOURCE, false);
		if (commentData == null || postId < 0 || listId < 0) {
			ToastUtils.show("打开评论详情页面失败");
			return false;
		} 
		return true;
	}
}
