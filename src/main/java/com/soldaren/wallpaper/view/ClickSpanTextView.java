/*
 * Text view whose spans respond to taps while other touches fall through to the parent.
 * LocalLinkMovementMethod finds the touched span, selects it on press, fires it on release, and
 * sets spanClicked on the owning view. onTouchEvent clears that flag before dispatching; with
 * spanClickOnly set, it reports a touch as handled only when a span was hit.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class ClickSpanTextView extends AppCompatTextView {
	boolean spanClicked;
	boolean spanClickOnly = true;

	public ClickSpanTextView(Context context) {
		super(context);
	}

	public ClickSpanTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClickSpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		spanClicked = false;
		boolean handled = super.onTouchEvent(event);
		// When spanClickOnly is false, the normal TextView result is returned instead.
		return spanClickOnly ? spanClicked : handled;
	}

	@Override
	public boolean hasFocus() {
		return false;
	}

	// disable long click
	@Override
	public boolean performLongClick() {
		return false;
	}

	/**
	 * Allows only onClick events to have effect on span. Lets parent consume other
	 * touch events.
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {
		static LocalLinkMovementMethod instance;

		public static LocalLinkMovementMethod getInstance() {
			if (instance == null) instance = new LocalLinkMovementMethod();
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Maps the touch from view coordinates to layout coordinates by taking off the
				// padding and adding the scroll offset, so the line and character offset match the
				// text under the finger.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				// A zero-width range returns the spans that cover the offset; when several
				// overlap, only the first one returned is used.
				ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(widget);
					} else if (action == MotionEvent.ACTION_DOWN) {
						Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
					}
					if (widget instanceof ClickSpanTextView) {
						((ClickSpanTextView) widget).spanClicked = true;
					}
					return true;
				} else {
					// On a miss, the selection is cleared and false is returned, so the touch goes
					// on to normal handling and the parent.
					Selection.removeSelection(buffer);
					Touch.onTouchEvent(widget, buffer, event);
					return false;
				}
			}
			return Touch.onTouchEvent(widget, buffer, event);
		}
	}

	public void setTextViewHTML(String html) {
		// The parsed markup keeps its spans, including links, which respond to taps once a link
		// movement method such as LocalLinkMovementMethod is set.
		Spanned sequence = Html.fromHtml(html);
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
		this.setText(strBuilder);
	}
}
