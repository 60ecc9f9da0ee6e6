/*
 * Keeps a list of sticker items and draws each one whose isShow check passes for the current
 * progress, so stickers appear and disappear as the progress changes. One sticker at a time can be
 * current; it has its help tool drawn and is the only one whose delete, mirror and rotate boxes
 * are hit-tested. onTouchEvent records the down point and then offers each event to the delete,
 * mirror, rotate and body handlers in that order, and the first handler that returns true consumes
 * it. Add, delete, tool-change and text-click listeners are notified as selection and content
 * change, and the record methods forward a separate time and size to every item.
 */
package com.soldaren.template.ui.aetemp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.soldaren.template.model.StickerDetailInfo;

import java.util.LinkedList;
import java.util.List;

public class StickerView extends View {
	private static final String TAG = "StickerView";
	private Context context;
	/**
	 * Value passed to isShow and draw by onDraw and by the touch handlers; setProgress stores it
	 * without invalidating, so the caller must trigger a redraw.
	 */
	private float progress;
	/**
	 * Previous touch point, reset on ACTION_DOWN and advanced by the body and rotate move handlers
	 * so each move yields the delta since the last event rather than since the down.
	 */
	private float lastX, lastY;
	private List<StickerItem> stickerItems;
	private OnStickerAddListener addListener;
	private OnStickerDeleteListener deleteListener;
	private OnStickerToolChangedListener toolChangedListener;
	private OnStickerTextClickListener textClickListener;

	/**
	 * Selected sticker or null; when it is null, the delete, mirror and rotate handlers all
	 * decline every event.
	 */
	private StickerItem currentSticker;
	/**
	 * Set on ACTION_DOWN from the hit test and kept until UP or CANCEL, so the remaining events of
	 * a gesture that began on a button keep going to that button's handler.
	 */
	private boolean deleteTouching;
	private boolean mirrorTouching;
	private boolean rotateTouching;
	/**
	 * Incremented before each new item is built, so ids start at 1 and are not reused after
	 * deletion.
	 */
	private int itemCounter;

	/**
	 * Transform copied from a sticker replaced by the two-argument addSticker; the fields start at
	 * 0 until the first replacement.
	 */
	private float savedTranslateX, savedTranslateY;
	private float savedScale, savedRotate;

	private float touchSlop;
	private float downX, downY;
	/**
	 * True while a touch that began on the already selected sticker may still turn out to be a
	 * tap; it is cleared once the finger moves by touchSlop or more, which turns the gesture into
	 * a drag.
	 */
	private boolean textClickPending;
	public StickerView(Context context) {
		super(context);
		init(context);
	}

	public StickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		stickerItems = new LinkedList<>();
		touchSlop = ViewConfiguration.get(this.context).
				getScaledTouchSlop();
	}

	/**
	 * Deletes only when both the down and the up fall inside the delete box, so sliding off the
	 * button before lifting cancels it. While the gesture belongs to this handler, every event
	 * returns true and the later handlers never see it.
	 */
	private boolean handleDeleteTouch(MotionEvent event) {
		if (currentSticker != null && currentSticker.isShow(progress)) {
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			if (action == MotionEvent.ACTION_DOWN) {
				deleteTouching = currentSticker.isHelpBoxDeleteRect(event.getX(), event.getY());
			}
			if (deleteTouching == false) {
				return false;
			}
			if (action == MotionEvent.ACTION_CANCEL) {
				deleteTouching = false;
			} else if (action == MotionEvent.ACTION_UP) {
				deleteTouching = false;
				if (currentSticker.isHelpBoxDeleteRect(event.getX(), event.getY())) {
					// The item is removed from the list before the delete listener runs, and the
					// tool listener then receives null because nothing stays selected.
					stickerItems.remove(currentSticker);
					if (deleteListener != null) {
						deleteListener.onDelete(currentSticker);
					}
					currentSticker.setDrawHelpTool(false);
					currentSticker = null;
					if (toolChangedListener != null) {
						toolChangedListener.onToolChanged(null);
					}
					invalidate();
				}
			}
			return true;
		} else {
			deleteTouching = false;
			return false;
		}
	}

	/**
	 * On down with nothing selected, it selects the topmost visible sticker under the finger. On
	 * down with a selection, it starts a possible tap if the finger is inside the box, and
	 * otherwise deselects. Move events drag the selection and an up without a drag reports a text
	 * click.
	 */
	private boolean handleBodyTouch(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		if (action == MotionEvent.ACTION_DOWN) {
			if (currentSticker == null) {
				textClickPending = false;
				StickerItem stickerItem;
				// Walks from the end because onDraw paints in list order, so the last item is
				// drawn on top and should win the hit test.
				for (int i = stickerItems.size() - 1; i >= 0; i--) {
					stickerItem = stickerItems.get(i);
					if (stickerItem.isShow(progress) &&
							stickerItem.isHelpBoxRect(event.getX(), event.getY())) {
						currentSticker = stickerItem;
						currentSticker.setDrawHelpTool(true);
						if (toolChangedListener != null) {
							toolChangedListener.onToolChanged(currentSticker);
						}
						invalidate();
						return true;
					}
				}
				return false;
			} else {
				if (currentSticker.isShow(progress) &&
						currentSticker.isHelpBoxRect(event.getX(), event.getY())) {
					// down on text -> may be click
					textClickPending = true;
					return true;
				} else {
					// down on background -> deselect
					textClickPending = false;
					currentSticker.setDrawHelpTool(false);
					currentSticker = null;
					if (toolChangedListener != null) {
						toolChangedListener.onToolChanged(null);
					}
					invalidate();
					// Returns false after deselecting, so a sticker under the same point is not
					// picked in this gesture; a new down is needed to select it.
					return false;
				}
			}
		} else if (currentSticker == null) {
			return false;
		} else if (action == MotionEvent.ACTION_CANCEL) {
			textClickPending = false;
			return true;
		} else if (action == MotionEvent.ACTION_UP) {
			if (textClickPending) {
				if (textClickListener != null) {
					textClickListener.onTextClick(currentSticker);
				}
				textClickPending = false;
			}
			return true;
		} else if (action == MotionEvent.ACTION_MOVE) {
			// For example, lastX 100 and an event at 112 give dx 12, and lastX becomes 112 whether
			// or not the sticker moves.
			float dx = event.getX() - lastX;
			float dy = event.getY() - lastY;
			lastX += dx;
			lastY += dy;
			if (textClickPending) {
				float ddx = Math.abs(downX - event.getX());
				float ddy = Math.abs(downY - event.getY());
				// With a slop of 8, a 5-pixel move keeps the tap pending and leaves the sticker in
				// place, while a 9-pixel move starts the drag. Movement made while the tap was
				// still pending is never applied to the sticker.
				if (ddx >= touchSlop || ddy >= touchSlop) {
					// should be dragging
					textClickPending = false;
				}
			}
			if (!textClickPending) {
				currentSticker.updatePos(dx, dy);
			}
			return true;
		}
		return true;
	}

	/**
	 * Flips the mirror flag on an up inside the mirror box, but only when the down also landed
	 * there.
	 */
	private boolean handleMirrorTouch(MotionEvent event) {
		if (currentSticker != null && currentSticker.isShow(progress)) {
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			if (action == MotionEvent.ACTION_DOWN) {
				mirrorTouching = currentSticker.isHelpBoxMirrorRect(event.getX(), event.getY());
			}
			if (mirrorTouching == false) {
				return false;
			}

			if (action == MotionEvent.ACTION_CANCEL) {
				mirrorTouching = false;
			} else if (action == MotionEvent.ACTION_UP) {
				mirrorTouching = false;
				if (currentSticker.isHelpBoxMirrorRect(event.getX(), event.getY())) {
					currentSticker.setMirror(!currentSticker.isMirror());
				}
			}
			return true;
		} else {
			mirrorTouching = false;
			return false;
		}
	}

	/**
	 * Passes each move delta to updateRotateAndScale while the gesture that began on the rotate
	 * box lasts; down and up only set and clear the flag.
	 */
	private boolean handleRotateTouch(MotionEvent event) {
		if (currentSticker != null && currentSticker.isShow(progress)) {
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			if (action == MotionEvent.ACTION_DOWN) {
				rotateTouching = currentSticker.isHelpBoxRotateRect(event.getX(), event.getY());
			}
			if (rotateTouching == false) {
				return false;
			}
			if (action == MotionEvent.ACTION_CANCEL) {
				rotateTouching = false;
			} else if (action == MotionEvent.ACTION_UP) {
				rotateTouching = false;
			} else if (action == MotionEvent.ACTION_MOVE) {
				float dx = event.getX() - lastX;
				float dy = event.getY() - lastY;
				lastX += dx;
				lastY += dy;
				currentSticker.updateRotateAndScale(dx, dy);
			}
			return true;
		} else {
			rotateTouching = false;
			return false;
		}
	}

	/**
	 * Replaces the selected sticker with a new one that inherits its translate, scale and rotate,
	 * reporting the old one to the delete listener first. With no selection, it simply adds the
	 * new sticker with its default transform.
	 */
	public void addSticker(int filtFrameDuring, StickerDetailInfo detailInfo) {
		if (currentSticker == null) {
			addSticker(filtFrameDuring, detailInfo, false);
			return;
		}
		savedTranslateX = currentSticker.getTranslateX();
		savedTranslateY = currentSticker.getTranslateY();
		savedScale = currentSticker.getScale();
		savedRotate = currentSticker.getRotate();
		stickerItems.remove(currentSticker);
		if (deleteListener != null) {
			deleteListener.onDelete(currentSticker);
		}
		currentSticker.setDrawHelpTool(false);
		currentSticker = null;
		addSticker(filtFrameDuring, detailInfo, true);
	}

	/**
	 * currentSticker is already null when the two-argument path calls this, so the deselect branch
	 * below only runs for direct callers. The saved transform is applied before initSize, and the
	 * item is appended so it is drawn on top. No invalidate is issued here.
	 */
	public void addSticker(int filtFrameDuring, StickerDetailInfo detailInfo,
						   boolean keepDriteTransform) {
		itemCounter++;
		StickerItem item = new StickerItem(itemCounter, filtFrameDuring, detailInfo);
		if (keepDriteTransform) {
			item.setTranslate(savedTranslateX, savedTranslateY);
			item.setScale(savedScale);
			item.setRotate(savedRotate);
		}
		item.initSize(getWidth(), getHeight());
		if (currentSticker != null) {
			currentSticker.setDrawHelpTool(false);
		}
		item.setDrawHelpTool(true);
		currentSticker = item;
		stickerItems.add(currentSticker);
		if (this.addListener != null) {
			this.addListener.onAdd(currentSticker);
		}
		if (this.toolChangedListener != null) {
			this.toolChangedListener.onToolChanged(currentSticker);
		}
	}

	/**
	 * Empties the list without calling the delete listener for the removed items, then drops the
	 * selection.
	 */
	public void clear() {
		stickerItems.clear();
		disappearIconBorder();
		invalidate();
	}

	/**
	 * The tool listener hears null only if a sticker was actually selected, but the view redraws
	 * either way.
	 */
	public void disappearIconBorder(){
		if (currentSticker != null) {
			currentSticker.setDrawHelpTool(false);
			if (this.toolChangedListener != null) {
				this.toolChangedListener.onToolChanged(null);
			}
		}
		currentSticker = null;
		invalidate();
	}

	public StickerItem getCurrentSticker() {
		return currentSticker;
	}

	public int getStickerCount(){
		return stickerItems != null? stickerItems.size(): 0;
	}
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		for (StickerItem item : stickerItems) {
			if (item.isShow(progress)) {
				item.draw(canvas, progress);
			}
		}
	}

	/**
	 * Each existing item is resized to the new view bounds; items added later get the size in
	 * addSticker.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		for (StickerItem item : stickerItems) {
			item.initSize(w, h);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down coordinates are stored before any handler runs, because every handler reads lastX,
		// lastY, downX and downY.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			lastX = event.getX();
			lastY = event.getY();
			downX = event.getX();
			downY = event.getY();
		}

		// Buttons are tried before the body, so a down on a button that also lies inside the help
		// box goes to that button. The short-circuit stops at the first handler that returns true.
		return handleDeleteTouch(event) ||
				handleMirrorTouch(event) ||
				handleRotateTouch(event) ||
				handleBodyTouch(event) ||
				super.onTouchEvent(event);
	}

	/**
	 * Uses the given time instead of progress, so a frame can be drawn for recording independently
	 * of what is on screen.
	 */
	public void drawItemForRecord(Canvas canvas,float currentTime) {
		for (StickerItem item : stickerItems) {
			if (item.isShow(currentTime)) {
				item.drawForRecord(canvas,currentTime);
			}
		}
	}

	/**
	 * 重置
	 * @param recordWidth
	 * @param recordHeight
	 * @param shortSize
	 * @param videoWidth
	 * @param videoHeight
	 */
	public void resetRecord(int recordWidth,int recordHeight,int shortSize,int videoWidth,int videoHeight){
		for (StickerItem item : stickerItems) {
			item.resetRecord(recordWidth,recordHeight,shortSize,videoWidth,videoHeight);
		}
	}
	public void setOnStickerAddListener(OnStickerAddListener listener) {
		this.addListener = listener;
	}

	public void setOnStickerDeleteListener(OnStickerDeleteListener listener) {
		this.deleteListener = listener;
	}

	public void setOnStickerToolVisibleListener(OnStickerToolChangedListener listener) {
		this.toolChangedListener = listener;
	}

	public void setOnStickerTextClickListener(OnStickerTextClickListener listener) {
		this.textClickListener = listener;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public interface OnStickerAddListener {

		void onAdd(StickerItem stickerItem);
	}

	public interface OnStickerDeleteListener {

		void onDelete(StickerItem stickerItem);
	}

	public interface OnStickerToolChangedListener {

		void onToolChanged(StickerItem stickerItem);
	}

	public interface OnStickerTextClickListener {

		void onTextClick(StickerItem stickerItem);
	}
}
