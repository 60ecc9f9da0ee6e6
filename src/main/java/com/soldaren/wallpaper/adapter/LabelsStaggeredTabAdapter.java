/*
 * Feeds labels to a LabelsStaggeredGridView as tabs, of which at most one shows as selected
 * through the View selected state. getView builds the tabs, marks the one at curSelectPosition and
 * caches each built view by position in tabViews. A click asks the listener first and switches the
 * selection only when it returns true. setCurSelectPosition moves the selection directly on the
 * cached views without calling the listener.
 */
package com.soldaren.wallpaper.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.view.LabelsStaggeredGridView;

import java.util.ArrayList;
import java.util.List;

public class LabelsStaggeredTabAdapter extends LabelsStaggeredGridView.Adapter {
    private Context context;
    private List<String> labels;
    private List<TextView> tabViews;
    private TextView selectedView;
    /**
     * Starts at 0, so the first tab is selected on the first build unless setCurSelectPosition is
     * called before it.
     */
    private int curSelectPosition;
    private OnLabelStatusChangedListener onLabelClickListener;

    public LabelsStaggeredTabAdapter(Context context, @NonNull List<String> labels) {
        this.context = context;
        this.labels = labels;
        this.tabViews = new ArrayList<>();
    }

    // 监听器的返回值表示是否要切换标签
    private void onTabClick(int position, String labelId, TextView view, View v) {
        // With no listener, a click always selects.
        if (selectedView == null) {
            boolean r = true;
            if (onLabelClickListener != null) {
                r = onLabelClickListener.onLabelStatusChanged(position, labelId);
            }
            if (r) {
                selectedView = view;
                curSelectPosition = position;
                view.setSelected(true);
            }
        } else if (view == selectedView) {

        } else {
            boolean r = true;
            if (onLabelClickListener != null) {
                r = onLabelClickListener.onLabelStatusChanged(position, labelId);
            }
            if (r) {
                // The old tab is cleared before the new one is marked, so only one tab shows as
                // selected.
                selectedView.setSelected(false);
                selectedView = view;
                curSelectPosition = position;
                view.setSelected(true);
            }
        }
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public View getView(int position) {
        final String label = labels.get(position);
        TextView tabView = (TextView) View.inflate(context, R.layout.wallpaperdd_item_labels_staggered_tab, null);
        tabView.setText(label);
        if (curSelectPosition == position) {
            selectedView = tabView;
            tabView.setSelected(true);
        } else {
            tabView.setSelected(false);
        }
        tabView.setOnClickListener(v -> onTabClick(position, label, tabView, v));

        // A tabViews index equals its position only when positions are first built in order from
        // 0; rebuilding a known position overwrites its slot.
        if (position < tabViews.size()) {
            tabViews.set(position, tabView);
        } else {
            tabViews.add(tabView);
        }
        return tabView;
    }

    public void setCurSelectPosition(int curSelectPosition) {
        // The same position causes no work and no state change.
        if (this.curSelectPosition == curSelectPosition) {
            return;
        }

        if (tabViews == null) {
            this.curSelectPosition = curSelectPosition;
            return;
        }

        // Out-of-range old or new positions are skipped. The new number is still stored, and a
        // position not yet built gets its selected look when getView builds it.
        if (this.curSelectPosition >= 0 && this.curSelectPosition < tabViews.size()) {
            TextView oldView = this.tabViews.get(this.curSelectPosition);
            if (oldView != null) {
                oldView.setSelected(false);
            }
        }

        this.curSelectPosition = curSelectPosition;

        if (this.curSelectPosition >= 0 && this.curSelectPosition < tabViews.size()) {
            TextView newView = this.tabViews.get(this.curSelectPosition);
            if (newView != null) {
                newView.setSelected(true);
            }

            // selectedView follows the cached view so that the next click compares against the
            // right tab.
            selectedView = newView;
        }
    }

    public void setOnLabelClickListener(OnLabelStatusChangedListener onLabelClickListener) {
        this.onLabelClickListener = onLabelClickListener;
    }

    /**
     * 标签状态改变监听器，供外部配置{@link LabelsStaggeredTabAdapter#setOnLabelClickListener(OnLabelStatusChangedListener)}使用
     */
    public interface OnLabelStatusChangedListener {
        boolean onLabelStatusChanged(int position, String label);
    }
}
