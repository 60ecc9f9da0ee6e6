/*
 * Follow button for a circle that shows either a label or a spinner, based on its mode, the login
 * state and the follow state kept by CircleFollowManager. Styled attributes set the mode,
 * background, text color and size, custom text and spinner size at construction. Callers pass the
 * circle id through convert, which draws the current state, and call clickAction to wire up or
 * turn off clicking. A click logs the label, tells the listener, and hands the action to the
 * manager, whose start and finish callbacks show the spinner and then redraw through convert.
 */
package com.soldaren.wallpaper.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.CircleFollowManager;
import com.soldaren.wallpaper.manager.circlefollow.IFollowListener;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CircleFollowButton extends FrameLayout {

	/**
	 * When followed, NONE and CANCEL are highlighted with different labels, and CHAT shows an
	 * enter label without highlight; SELECT always shows a plain select label.
	 */
	public static final int FOLLOW_MODE_NONE = 100;
	public static final int FOLLOW_MODE_CANCEL = 101;
	public static final int FOLLOW_MODE_CHAT = 102;
	public static final int FOLLOW_MODE_SELECT = 103;

	@IntDef({FOLLOW_MODE_NONE, FOLLOW_MODE_CANCEL, FOLLOW_MODE_CHAT, FOLLOW_MODE_SELECT})
	@Retention(RetentionPolicy.SOURCE)
	public @interface FollowType {
	}

	private String customText = ""; // 自定义的文字，为空时按模式显示默认文字
	private int followMode = FOLLOW_MODE_CANCEL;
	/**
	 * Stays -1 until convert stores an id; handleClick uses whatever id is stored at the time.
	 */
	private int circleId = -1;

	private TextView followTextView = null;
	private ProgressBar loadingProgress = null;
	private FrameLayout followLayout = null;

	private OnFollowBtnClickListener clickListener = null;

	public CircleFollowButton(@NonNull Context context) {
		this(context, null);
	}

	public CircleFollowButton(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleFollowButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		View.inflate(getContext(), R.layout.wallpaperdd_view_attention_button, this);

		followLayout = (FrameLayout) findViewById(R.id.attention_fl);
		followTextView = (TextView) findViewById(R.id.attention_tv);
		loadingProgress = (ProgressBar) findViewById(R.id.attention_pb);

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FollowButton);
		followMode = array.getInt(R.styleable.FollowButton_follow_mode, FOLLOW_MODE_CANCEL);

		// 动态设置
		int layoutBackground = array.getResourceId(R.styleable.FollowButton_follow_background, -1);
		// The background is replaced only when the attribute gives a resource id; otherwise the
		// inflated layout's own background stays.
		if (layoutBackground != -1) {
			followLayout.setBackgroundResource(layoutBackground);
		}

		ColorStateList textColor = array.getColorStateList(R.styleable.FollowButton_follow_text_color);

		if (textColor != null) {
			followTextView.setTextColor(textColor);
		}

		float textSize = array.getDimension(R.styleable.FollowButton_follow_text_size, -1);
		if (textSize > 0) {
			// The dimension comes in pixels, so it is turned back into sp before being set with
			// the sp unit.
			followTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtils.px2sp(textSize));
		}

		// Can be null when the attribute is missing; TextUtils.isEmpty in convert treats null and
		// empty the same way.
		customText = array.getString(R.styleable.FollowButton_follow_content);

		int loadingSize = (int) array.getDimension(R.styleable.FollowButton_follow_progress_size, -1);

		// The spinner is resized only when a positive size was given and it already has layout
		// params from the inflated layout.
		if (loadingSize > 0) {
			ViewGroup.LayoutParams layoutParams = loadingProgress.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.width = loadingSize;
				layoutParams.height = loadingSize;
				loadingProgress.setLayoutParams(layoutParams);
			}
		}

		array.recycle();
	}

	private void logButtonClick() {
		// 统计信息
		if (followTextView != null && followTextView.getText() != null) {
			String btnText = followTextView.getText().toString();
			if (!TextUtils.isEmpty(btnText)) {
				UmengEvent.logCirclesFollowBtnClick(btnText);
			}
		}
	}

	private void handleClick(View view) {
		// 统计信息
		logButtonClick();

		// 调用回调方法，通知关注关系改变
		if (clickListener != null) {
			// The listener gets the state the click aims for, the opposite of the current one,
			// read before the manager acts on the click.
			boolean followed = CircleFollowManager.getInstance().isFollowed(circleId);
			clickListener.onFollowBtnClick(!followed);
		}

		// 交给关注管理器执行点击操作
		Context context = getContext();
		Activity activity = ActivityUtils.getActivityByContext(context);
		// onStart puts up the spinner; onFinish redraws from the manager's updated state, using
		// whatever id is stored when it runs.
		CircleFollowManager.getInstance().clickAction(activity, followMode, circleId, new IFollowListener() {
			@Override
			public void onStart() {
				showLoadingView();
			}

			@Override
			public void onFinish() {
				convert(circleId);
			}
		});
	}

	// 选择模式，或进入模式下已登录且已关注时，不响应点击
	public void clickAction() {
		// Clickability is decided from the mode, login and follow state at the moment of the call
		// and is not re-checked later.
		if (followMode == FOLLOW_MODE_SELECT) {
			setOnClickListener(null);
			setClickable(false);
		} else if (followMode == FOLLOW_MODE_CHAT
				&& WallpaperLoginUtils.getInstance().isLogin() && CircleFollowManager.getInstance().isFollowed(circleId)) {
			setOnClickListener(null);
			setClickable(false);
		} else {
			setOnClickListener(this::handleClick);
		}
	}

	// 根据当前关注状态设置按钮显示
	public void convert(int circleId) {
		// The id is stored before the null checks, so later clicks target it even when the child
		// views were not found.
		this.circleId = circleId;

		if (followLayout == null || followTextView == null || loadingProgress == null) {
			return;
		}

		// Select mode ignores both the request state and the follow state.
		if (followMode == FOLLOW_MODE_SELECT) {
			followLayout.setSelected(false);
			followTextView.setSelected(false);
			followTextView.setText("选择");
			followTextView.setVisibility(VISIBLE);
			loadingProgress.setVisibility(INVISIBLE);
			return;
		}

		// A pending request takes priority over the follow state, so the spinner stays until
		// convert runs again after the request.
		if (CircleFollowManager.getInstance().isRequesting(this.circleId)) {
			// 请求中，显示加载状态
			followLayout.setSelected(false);
			followTextView.setSelected(false);
			followTextView.setVisibility(INVISIBLE);
			loadingProgress.setVisibility(VISIBLE);
			return;
		}

		// 其余模式下，都通过是否已经关注来显示状态
		if (WallpaperLoginUtils.getInstance().isLogin() && CircleFollowManager.getInstance().isFollowed(this.circleId)) {
			if (this.followMode == FOLLOW_MODE_CHAT) {
				followLayout.setSelected(false);
				followTextView.setSelected(false);
			} else {
				followLayout.setSelected(true);
				followTextView.setSelected(true);
			}

			followTextView.setVisibility(VISIBLE);
			loadingProgress.setVisibility(INVISIBLE);

			// Custom text replaces the mode labels only in the followed state; the unfollowed
			// state always reads +关注.
			if (!TextUtils.isEmpty(customText)) {
				followTextView.setText(customText);
			} else {
				if (this.followMode == FOLLOW_MODE_NONE) {
					followTextView.setText("已关注");
				} else if (this.followMode == FOLLOW_MODE_CHAT) {
					followTextView.setText("进入");
				} else {
					followTextView.setText("取消关注");
				}
			}
		} else {
			followLayout.setSelected(false);
			followTextView.setSelected(false);
			followTextView.setText("+关注");
			followTextView.setVisibility(VISIBLE);
			loadingProgress.setVisibility(INVISIBLE);
		}
	}

	public void setFollowMode(@FollowType int followMode) {
		this.followMode = followMode;
	}

	public void setOnFollowBtnClickListener(OnFollowBtnClickListener onFollowBtnClickListener) {
		this.clickListener = onFollowBtnClickListener;
	}

	public void showLoadingView() {
		// Gives the same look as the requesting branch of convert, so the spinner can show as soon
		// as the manager reports a start.
		if (followLayout == null || followTextView == null || loadingProgress == null) {
			return;
		}

		followLayout.setSelected(false);
		followTextView.setSelected(false);
		followTextView.setVisibility(INVISIBLE);
		loadingProgress.setVisibility(VISIBLE);
	}

	public interface OnFollowBtnClickListener {
		void onFollowBtnClick(boolean follow);
	}
}
