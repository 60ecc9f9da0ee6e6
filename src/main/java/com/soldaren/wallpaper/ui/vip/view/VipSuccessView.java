/*
 * Renders one group of VIP rights. setData sets the group title and, depending on the group's
 * layout value, configures the RecyclerView as either a padded vertical list using
 * VipSuccess1Adapter or a two-column grid using VipSuccess2Adapter. Taps on an action button in
 * either adapter reach ItemChildClickHandler. That handler forwards the tapped VipRightData to the
 * listener set through setOnItemActionClickListener. The listener is dropped on detach, so a host
 * that reattaches the view must set it again.
 */
package com.soldaren.wallpaper.ui.vip.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldaren.common.ui.base.BaseView;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.vip.VipGroupRight;
import com.soldaren.wallpaper.model.vip.VipRightData;
import com.soldaren.wallpaper.ui.vip.adapter.VipSuccess1Adapter;
import com.soldaren.wallpaper.ui.vip.adapter.VipSuccess2Adapter;

public class VipSuccessView extends BaseView {
    /**
     * Callback for taps on an item's action button; it receives that item's data.
     */
    public interface OnItemActionClickListener {
        void onClick(VipRightData item);
    }

    private RecyclerView listRv;
    private TextView titleTv;

    /**
     * Cleared in onDetachedFromWindow, so the view stops referring to the host's callback once it
     * leaves the window.
     */
    private OnItemActionClickListener itemActionListener = null;

    public VipSuccessView(Context context) {
        super(context);
    }

    public VipSuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VipSuccessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_view_vip_open_success_item;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView() {
        listRv = (RecyclerView) findViewById(R.id.list_rv);
        titleTv = (TextView) findViewById(R.id.title_tv);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        itemActionListener = null;
    }

    public void setData(VipGroupRight item) {
        // Returns without change if initView has not yet found the views or no group is given, so
        // an early call is a no-op.
        if (titleTv == null || listRv == null || item == null) {
            return;
        }
        titleTv.setText(item.getTitle());
        listRv.setHasFixedSize(true);
        // The list does not take part in nested scrolling with a parent.
        listRv.setNestedScrollingEnabled(false);
        // A layout value of 1 selects the vertical list; any other value gives the grid.
        if (item.getLayout() == 1) {
            int spacing = (int)DensityUtils.dp2px(12);
            listRv.setPadding(spacing, spacing, spacing, spacing);
            listRv.setLayoutManager(new FixLinearLayoutManager(getContext(), FixLinearLayoutManager.VERTICAL, false));
            // Leaves 10dp transparent gaps between rows, on top of the 12dp padding on every side
            // of the list.
            LinearItemDecoration itemDecoration = new LinearItemDecoration((int)DensityUtils.dp2px(10));
            itemDecoration.setSpaceColor(Color.TRANSPARENT);
            listRv.addItemDecoration(itemDecoration);
            VipSuccess1Adapter adapter = new VipSuccess1Adapter(item.getItems());
            adapter.setOnItemChildClickListener(new ItemChildClickHandler());
            listRv.setAdapter(adapter);
        } else {
            // Uses two columns, which is the count that VipSuccess2Adapter's divider arithmetic
            // assumes.
            listRv.setLayoutManager(new FixGridLayoutManager(getContext(), 2));
            VipSuccess2Adapter adapter2 = new VipSuccess2Adapter(item.getItems());
            adapter2.setOnItemChildClickListener(new ItemChildClickHandler());
            listRv.setAdapter(adapter2);
        }
    }

    public void setOnItemActionClickListener(OnItemActionClickListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    private class ItemChildClickHandler implements BaseQuickAdapter.OnItemChildClickListener {

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Only the action button is forwarded; the cast relies on the adapter holding
            // VipRightData, which both adapters used here do.
            if (view.getId() == R.id.action_btn) {
                if (itemActionListener != null) {
                    itemActionListener.onClick((VipRightData) adapter.getItem(position));
                }
            }
        }
    }

}
