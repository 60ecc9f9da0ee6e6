/*
 * Reports taps and long presses on RecyclerView items, passing the ViewHolder of the item touched.
 * Touch events that reach it are fed to a GestureDetectorCompat, whose listener finds the child
 * under the event point. Taps go to the abstract onItemClick, and long presses go to
 * onItemLongClick, which does nothing unless overridden.
 */
package com.soldaren.common.ui.view.recycler;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView item点击/长按事件监听器
 */
public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private RecyclerView recyclerView;
    private GestureDetectorCompat gestureDetector;

    public OnRecyclerItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new ItemClickGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false never intercepts, so children and scrolling still get the events.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }


    public abstract void onItemClick(RecyclerView.ViewHolder holder);

    /**
     * Optional hook; by default long presses are ignored.
     */
    public void onItemLongClick(RecyclerView.ViewHolder holder) {

    }

    private class ItemClickGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            View childView = recyclerView.findChildViewUnder(event.getX(), event.getY());
            // Touches between or outside items find no child and are ignored.
            if (childView != null) {
                RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(childView);
                onItemClick(childViewHolder);
            }
            return true;

        }

        @Override
        public void onLongPress(MotionEvent event) {
            View childView = recyclerView.findChildViewUnder(event.getX(), event.getY());
            if (childView != null) {
                RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(childView);
                onItemLongClick(childViewHolder);
            }
        }
    }

}
