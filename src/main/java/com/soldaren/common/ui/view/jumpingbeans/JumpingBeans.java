package com.soldaren.common.ui.view.jumpingbeans;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.SuperscriptSpan;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes characters of a TextView hop up and down in a loop (e.g. the dots of "加载中..."). With wave
 * on, each character starts a little after the one before it.
 */
public class JumpingBeans {
    private final List<JumpingBeanSpan> spans;
    private final WeakReference<TextView> textViewRef;

    private JumpingBeans(List<JumpingBeanSpan> spans, TextView textView) {
        this.spans = spans;
        this.textViewRef = new WeakReference<>(textView);
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    /** Stops the animation and takes the jumping characters back to their place. */
    public void stopJumping() {
        for (JumpingBeanSpan span : spans) {
            span.stop();
        }
        TextView textView = textViewRef.get();
        if (textView != null && textView.getText() instanceof Spanned) {
            SpannableStringBuilder sb = new SpannableStringBuilder(textView.getText());
            for (JumpingBeanSpan span : spans) {
                sb.removeSpan(span);
            }
            textView.setText(sb);
        }
        spans.clear();
    }

    public static class Builder {
        private final TextView textView;
        private int startPos = 0;
        private int endPos;
        private boolean wave = true;
        private int loopDuration = 1300;

        Builder(TextView textView) {
            this.textView = textView;
            this.endPos = textView.getText().length();
        }

        /** The characters from start (inclusive) to end (exclusive) jump. */
        public Builder makeTextJump(int start, int end) {
            this.startPos = start;
            this.endPos = end;
            return this;
        }

        public Builder setIsWave(boolean wave) {
            this.wave = wave;
            return this;
        }

        /** Length of one up-and-down loop in ms. */
        public Builder setLoopDuration(int loopDuration) {
            this.loopDuration = loopDuration;
            return this;
        }

        public JumpingBeans build() {
            CharSequence text = textView.getText();
            int start = Math.max(0, startPos);
            int end = Math.min(text.length(), endPos);
            List<JumpingBeanSpan> spans = new ArrayList<>();
            SpannableStringBuilder sb = new SpannableStringBuilder(text);
            int count = Math.max(1, end - start);
            for (int i = start; i < end; i++) {
                long delay = wave ? (long) loopDuration / (count * 3) * (i - start) : 0;
                JumpingBeanSpan span = new JumpingBeanSpan(textView, loopDuration, delay);
                sb.setSpan(span, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spans.add(span);
            }
            textView.setText(sb);
            return new JumpingBeans(spans, textView);
        }
    }

    /** Shifts one character's baseline up and back by a third of the text size. */
    private static class JumpingBeanSpan extends SuperscriptSpan implements ValueAnimator.AnimatorUpdateListener {
        private final WeakReference<TextView> textViewRef;
        private final ValueAnimator animator;
        private int shift = 0;

        JumpingBeanSpan(TextView textView, int loopDuration, long delay) {
            textViewRef = new WeakReference<>(textView);
            int height = (int) (textView.getTextSize() / 3);
            animator = ValueAnimator.ofInt(0, -height, 0, 0);
            animator.setDuration(loopDuration);
            animator.setStartDelay(delay);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(this);
            animator.start();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            TextView textView = textViewRef.get();
            if (textView == null) {
                stop();
                return;
            }
            shift = (int) animation.getAnimatedValue();
            textView.invalidate();
        }

        void stop() {
            animator.removeAllUpdateListeners();
            animator.cancel();
            shift = 0;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.baselineShift += shift;
        }

        @Override
        public void updateMeasureState(TextPaint tp) {
            tp.baselineShift += shift;
        }
    }
}
