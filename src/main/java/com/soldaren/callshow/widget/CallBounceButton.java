/*
 * A call-answer widget that builds its children in code: a reject button at the bottom left, an
 * accept button at the bottom right, a hidden slide copy of the accept button and a hint text. In
 * tap mode both buttons show and clicks go to the listener. In slide mode the buttons stay hidden
 * until startAnimation flies them in. The accept button then bounces in a loop driven by handler
 * messages and the animating flag. Dragging the accept button upward moves the slide copy, and
 * releasing it far enough reports an accept.
 */
package com.soldaren.callshow.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.soldaren.callshow.R;

/**
 * 接听和挂断来电按钮
 *
 */

public class CallBounceButton extends FrameLayout {

  private final String TAG = "CallBounceButton";

  /**
   * Message code for "restart the bounce". It is sent 900 ms after startAnimation and 500 ms after
   * each bounce ends.
   */
  private final int resetWhat = 1;

  private ImageView rejectButton;
  private ImageView acceptButton;
  private ImageView slideButton;
  private TextView slideHint;

  private Handler handler;
  private Animation bounceAnimation;
  private boolean slideEnabled;
  private boolean animating;
  private OnCallButtonClickListener clickListener;

  public CallBounceButton(Context context) {
    this(context, null);
  }

  public CallBounceButton(Context context, AttributeSet attr) {
    this(context, attr, 0);
  }

  public CallBounceButton(Context context, AttributeSet attr, int defStyleAttr) {
    super(context, attr, defStyleAttr);

    // Runs on the main looper so animations always start on the UI thread. The animating check
    // means a restart message that is still queued after resetState does nothing.
    handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        if (msg.what == resetWhat && animating) {
          startBounceAnimation();
        }
      }
    };

    initViews(context, attr);
  }

  /**
   * translate is the finger's distance from the accept button's centre, negative above it. For
   * example, a finger 20 px above the centre gives -20, and the slide copy starts there.
   * resetState(false) stops only the bounce loop, so a pending reject fly-in still runs.
   */
  private void beginSlide(float translate) {
    if (translate < 0) {
      slideButton.setTranslationY(translate);
    }
    acceptButton.clearAnimation();
    resetState(false);
    slideButton.setVisibility(View.VISIBLE);
    acceptButton.setVisibility(View.INVISIBLE);
    slideHint.setVisibility(View.VISIBLE);
  }

  /**
   * translation is positive when the copy was dragged upward. Accept fires only beyond one button
   * height: with a 180 px button, 181 px accepts and 180 px does not. The bounce restarts whether
   * or not the slide accepted.
   */
  private void finishSlide() {
    float translation = -slideButton.getTranslationY();
    if (translation > slideButton.getHeight()) {
      if (clickListener != null) {
        clickListener.onAcceptClick();
      }
    }

    slideHint.setVisibility(View.GONE);
    acceptButton.setVisibility(View.VISIBLE);
    slideButton.setVisibility(View.GONE);
    slideButton.setTranslationY(0f);

    startBounceAnimation();
  }

  /**
   * Button sizes come from the XML attributes, falling back to dimension resources. Slide mode
   * defaults to off.
   */
  private void initViews(Context context, AttributeSet attr) {
    TypedArray attributeArray = context.obtainStyledAttributes(attr, R.styleable.CallBounceButton);

    float acceptBtnSize = attributeArray.getDimension(R.styleable.CallBounceButton_accept_btn_size,
        context.getResources().getDimension(R.dimen.callshow_default_accept_btn_size));
    float rejectBtnSize = attributeArray.getDimension(R.styleable.CallBounceButton_reject_btn_size,
        context.getResources().getDimension(R.dimen.callshow_default_reject_btn_size));
    slideEnabled = attributeArray.getBoolean(R.styleable.CallBounceButton_slide_enable, false);

    slideHint = new TextView(context);
    slideHint.setText("上滑接听");
    slideHint.setTextColor(Color.WHITE);
    slideHint.setVisibility(View.GONE);
    rejectButton = new ImageView(context);
    slideButton = new ImageView(context);
    rejectButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (clickListener != null) {
          clickListener.onRejectClick();
        }
      }
    });
    rejectButton.setBackgroundResource(R.drawable.callshow_reject_red);
    rejectButton.setImageResource(R.drawable.callshow_end_call);

    acceptButton = new ImageView(context);
    updateAcceptClick();
    acceptButton.setBackgroundResource(R.drawable.callshow_accept_green);
    acceptButton.setImageResource(R.drawable.callshow_call);

    slideButton.setBackgroundResource(R.drawable.callshow_accept_green);
    slideButton.setImageResource(R.drawable.callshow_call);

    rejectButton.setScaleType(ScaleType.CENTER_INSIDE);
    acceptButton.setScaleType(ScaleType.CENTER_INSIDE);

    LayoutParams rejectLayoutParams = new LayoutParams((int) rejectBtnSize, (int) rejectBtnSize);
    LayoutParams acceptLayoutParams = new LayoutParams((int) acceptBtnSize, (int) acceptBtnSize);
    LayoutParams slideButtonLayoutParams = new LayoutParams((int) acceptBtnSize,
        (int) acceptBtnSize);
    LayoutParams slideHintLayoutParams = new LayoutParams((int) acceptBtnSize,
        (int) acceptBtnSize);

    rejectLayoutParams.gravity = Gravity.START | Gravity.BOTTOM;
    acceptLayoutParams.gravity = Gravity.END | Gravity.BOTTOM;
    slideButtonLayoutParams.gravity = Gravity.END | Gravity.BOTTOM;
    slideHintLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

    slideButton.setLayoutParams(slideButtonLayoutParams);
    rejectButton.setLayoutParams(rejectLayoutParams);
    acceptButton.setLayoutParams(acceptLayoutParams);
    slideHint.setLayoutParams(slideHintLayoutParams);

    // Later children draw on top, so the slide copy covers the accept button and the hint covers
    // both.
    this.addView(rejectButton);
    this.addView(acceptButton);
    this.addView(slideButton);
    this.addView(slideHint);

    // Recycled only after every attribute has been read.
    attributeArray.recycle();

    // The slide copy is translated above the layout's own area. Turning off clipping lets it stay
    // visible there, and top padding of three button sizes (e.g. 180 px for a 60 px button) gives
    // it room to travel, matching the cap in moveSlide.
    this.setClipToPadding(false);
    this.setClipChildren(false);
    setPadding(getPaddingLeft(), (int) acceptBtnSize * 3, getPaddingRight(),
        (int) acceptBtnSize);

    slideButton.setVisibility(View.GONE);
    updateButtonVisibility();
  }

  /**
   * View.setOnClickListener marks a view clickable even when given null, so clickability is set
   * explicitly afterwards. In slide mode the accept button then does not consume touches, and they
   * reach this layout's onTouchEvent.
   */
  private void updateAcceptClick() {
    acceptButton.setOnClickListener(
        slideEnabled ? null
            : new OnClickListener() {
              @Override
              public void onClick(View v) {
                if (clickListener != null) {
                  clickListener.onAcceptClick();
                }
              }
            }
    );
    acceptButton.setClickable(!slideEnabled);
  }

  private void updateButtonVisibility() {
    // Slide mode hides both buttons until startAnimation shows them; tap mode shows them at once.
    int GONE_VISIBLE = slideEnabled ? View.GONE : View.VISIBLE;
    acceptButton.setVisibility(GONE_VISIBLE);
    rejectButton.setVisibility(GONE_VISIBLE);
  }

  /**
   * The animation is loaded once and reused. Its start sets animating, and its end queues a
   * restart 500 ms later. This loop continues until resetState clears the flag or removes the
   * message.
   */
  private void startBounceAnimation() {
    if (bounceAnimation == null) {
      bounceAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.callshow_bounce_btn_accept);
      bounceAnimation.setAnimationListener(new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          handler.sendEmptyMessageDelayed(resetWhat, 500);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });
    }
    acceptButton.startAnimation(bounceAnimation);
  }

  /**
   * The accept button is always hidden here, and the reject button is hidden only when the flag is
   * true. Removing the pending messages keeps a pending bounce from restarting, and when the flag
   * is true also drops a pending reject fly-in.
   */
  private void resetState(boolean showRejectButton) {
    // Cleared first so that a restart message already being handled is ignored.
    animating = false;
    if (showRejectButton) {
      rejectButton.setVisibility(GONE);
    }
    acceptButton.setVisibility(GONE);
    if (showRejectButton) {
      handler.removeCallbacksAndMessages(null);
    } else {
      handler.removeMessages(resetWhat);
    }
  }

  /**
   * translate replaces the current translation rather than adding to it. Drags beyond three button
   * heights are ignored and the copy stays where it was, e.g. -200 with a 60 px button leaves it
   * at its last position. Any downward drag pins the copy at 0.
   */
  private void moveSlide(float translate) {
    float translationY = slideButton.getTranslationY();
    translationY = translate;
    if (-translationY > slideButton.getHeight() * 3) {
      return;
    }
    if (translationY > 0) {
      slideButton.setTranslationY(0f);
      return;
    }
    slideButton.setTranslationY(translate);
  }

  public boolean isAnimating() {
    return animating;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // In tap mode the children's click listeners handle input and this layout adds nothing.
    if (!slideEnabled) {
      return super.onTouchEvent(ev);
    }
    // 根据按钮位置和事件类型做具体的动画处理
    Rect visibleRect = new Rect();
    // Both the global visible rect and the raw event coordinates are screen coordinates, so they
    // can be compared directly.
    acceptButton.getGlobalVisibleRect(visibleRect);
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      // 开始
      int x = (int) ev.getRawX();
      int y = (int) ev.getRawY();
      if (visibleRect.contains(x, y)) {
        // The reference point is the accept button's vertical centre, its bottom minus half its
        // height. Returning true claims the gesture so that MOVE and UP events keep arriving.
        beginSlide(ev.getRawY() - (visibleRect.bottom - acceptButton.getHeight() / 2));
        return true;
      }
    } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
      // 移动
      moveSlide(ev.getRawY() - (visibleRect.bottom - acceptButton.getHeight() / 2));
    } else if (ev.getAction() == MotionEvent.ACTION_UP) {
      // 结束
      finishSlide();
    } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
      // The translation is reset before finishSlide, so a cancelled gesture always measures 0 and
      // never accepts.
      slideButton.setTranslationY(0f);
      finishSlide();
    }
    return super.onTouchEvent(ev);
  }

  /** 设置操作按钮的回调监听器 */
  public void setOnCallButtonClickListener(OnCallButtonClickListener listener) {
    this.clickListener = listener;
  }

  /** 设置接听按钮是否支持滑动手势，true：需要用户上滑接听 */
  public void setSlideEnable(boolean enable) {
    // The visibility and click handling are recomputed at once, so the mode can be switched after
    // construction.
    this.slideEnabled = enable;
    updateButtonVisibility();
    updateAcceptClick();
  }

  /** 启动按钮展示动画 */
  public void startAnimation() {
    if (!slideEnabled) {
      return;
    }

    // Set before any animation starts, so the 900 ms restart message below is acted on.
    animating = true;

    // 显示接听按钮动画
    Animation flyIn = AnimationUtils.loadAnimation(getContext(), R.anim.callshow_bounce_btn_reject);
    acceptButton.setVisibility(VISIBLE);
    acceptButton.startAnimation(flyIn);

    // 延时显示红色按钮
    rejectButton.setVisibility(GONE);
    // The reject button appears 300 ms after the accept button. stopAnimation removes this
    // runnable if it has not run yet.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        Animation flyIn = AnimationUtils.loadAnimation(getContext(),
            R.anim.callshow_bounce_btn_reject);
        rejectButton.setVisibility(VISIBLE);
        rejectButton.startAnimation(flyIn);
      }
    }, 300L);
    handler.sendEmptyMessageDelayed(resetWhat, 900L);
  }

  /** 停止按钮动画 */
  public void stopAnimation() {
    // Hides both buttons and removes every pending message and runnable, which ends the bounce
    // loop and cancels any reject fly-in.
    resetState(true);
  }

  public interface OnCallButtonClickListener {

    /** 点击接听按钮，或上滑接听 */
    void onAcceptClick();

    /** 点击挂断按钮 */
    void onRejectClick();
  }
}
