/*
 * Activity that shows a guide panel whose title, steps and screenshot depend on an int type read
 * from an intent extra. Callers start it with show, which puts the type into that extra. onCreate
 * sets the layout, then reads the type. It finishes at once when the type is missing or not
 * positive; otherwise it fills the texts and plays a slide-and-fade entrance. Any touch the child
 * views leave unconsumed finishes it, and both entry and exit use the same pair of fade
 * animations.
 */
package com.soldaren.core.permissioncompat.lockscreen;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.soldaren.core.permissioncompat.R;

/**
 * 一些页面顶部的引导activity，通用逻辑。
 *
 */

public class CommonGuideActivity extends AppCompatActivity {

	private static final String TAG = "CommonGuideActivity";
	private static final String EXTRA_GUIDE_TYPE = "extra_guide_type";

	/**
	 * 锁屏权限
	 */
	public static final int GUIDE_TYPE_LOCK = 1;

	/**
	 * 自启动权限
	 */
	public static final int GUIDE_TYPE_AUTO_START = 2;

	private View guideView;
	private TextView contentText;
	private TextView titleText;
	// 用于显示自启动权限的截图
	private ImageView thumbImage;

	/**
	 * readGuideType overwrites this value, and it becomes 0 when the intent carries no extra.
	 */
	private int guideType = GUIDE_TYPE_LOCK;

	private boolean readGuideType() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra gives 0, so the method returns false and the caller finishes the
			// activity; an extra of 2, for example, returns true and selects the auto-start guide.
			guideType = intent.getIntExtra(EXTRA_GUIDE_TYPE, 0);
			return guideType > 0;
		}
		return false;
	}

	private void initView() {
		guideView = findViewById(R.id.guide_view);
		contentText = findViewById(R.id.guid_text);
		titleText = findViewById(R.id.guide_title);
		thumbImage = findViewById(R.id.guide_thumb_iv);
		// A positive type that matches neither constant passes validation but keeps the layout's
		// own text and thumbnail visibility.
		switch (guideType) {
			case GUIDE_TYPE_LOCK:
				titleText.setText("请关闭系统锁屏(防止出现多个锁屏)");
				contentText.setText("1. 找到锁屏密码设置\n" +
					"2. 关闭锁屏密码");
				thumbImage.setVisibility(View.GONE);
				break;
			case GUIDE_TYPE_AUTO_START:
				titleText.setText("请打开自启动权限");
				contentText.setText("下滑找到壁纸多多按下图所示手动开启自启权限");
				thumbImage.setVisibility(View.VISIBLE);
				break;
		}
		// The panel rises from an offset equal to the dimension while its alpha goes from 0.5 to
		// 1, both over 300 ms.
		ObjectAnimator guideViewAnimator = ObjectAnimator.ofFloat(guideView, "translationY",
			getResources().getDimension(R.dimen.permissioncompat_guide_view_contain_outer_height), 0);
		ObjectAnimator guideViewAlphaAnimator = ObjectAnimator.ofFloat(guideView, "alpha", 0.5f, 1);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(guideViewAnimator, guideViewAlphaAnimator);
		animatorSet.setDuration(300);
		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.start();
	}

	public static void show(@NonNull Context context, int guideType) {
		Intent intent = new Intent(context, CommonGuideActivity.class);
		// NEW_TASK is required because the context may be something other than an Activity, and
		// EXCLUDE_FROM_RECENTS keeps this guide out of the recent-tasks list.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
			| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra(EXTRA_GUIDE_TYPE, guideType);
		context.startActivity(intent);
	}

	@Override
	public void finish() {
		super.finish();
		// The same fade pair used on entry is applied on exit.
		overridePendingTransition(R.anim.permissioncompat_fade_in, R.anim.permissioncompat_fade_out);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.permissioncompat_fade_in, R.anim.permissioncompat_fade_out);
		setContentView(R.layout.permissioncompat_activity_permission_common_guide);
		if (!readGuideType()) {
			finish();
		} else {
			initView();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This only re-checks the type and finishes when it is invalid; the views keep whatever
		// initView set earlier.
		if (!readGuideType()) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches anywhere outside consuming children close the guide, and returning true marks
		// the event as handled.
		finish();
		return true;
	}
}
