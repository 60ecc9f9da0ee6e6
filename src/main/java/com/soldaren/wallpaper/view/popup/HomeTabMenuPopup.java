/*
 * A full-screen popup that lists tabs in a four-column grid and marks the currently selected one.
 * All wiring happens in the constructor: the layout, the grid adapter, the click handlers and the
 * skin colors. A tap on a grid item passes its position to the registered OnTabClickListener and
 * then closes the popup. Taps on the root view or the collapse row only close it, and the popup
 * never dims the window behind it.
 */
package com.soldaren.wallpaper.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.skin.SkinManager;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.base.popup.BasePopupWindow;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.ui.view.recycler.GridItemDecoration;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.main.adapter.HomeTagMenuAdapter;

import java.util.List;

public class HomeTabMenuPopup extends BasePopupWindow {

    //region variable 
    private OnTabClickListener tabClickListener;
    //endregion

    //region constructor

    public HomeTabMenuPopup(Context context, List<TabFragmentData> tagList, int currentItem) {
        // The caller only needs to show the popup afterwards, because layout, adapter and
        // listeners are all set up here.
        super(context);

        View view = View.inflate(context, R.layout.wallpaperdd_home_tab_menu_layout, null);
        setContentView(view);
        // The full-screen size lets the root view catch taps outside the menu content, which
        // dismiss it.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable());

        RecyclerView listRv = view.findViewById(R.id.list_rv);

        // The context is cast to Activity for the adapter, so any other kind of Context throws
        // ClassCastException here.
        HomeTagMenuAdapter adapter = new HomeTagMenuAdapter(((Activity) context), tagList);
        // currentItem is passed straight to the adapter as the highlighted position.
        adapter.setSelectPos(currentItem);
        listRv.setLayoutManager(new FixGridLayoutManager(context, 4));
        // Adds 8 dp spacing in both directions between the four grid columns.
        listRv.addItemDecoration(new GridItemDecoration(DensityUtils.dp2px(8.0f), DensityUtils.dp2px(8.0f)));
        listRv.setAdapter(adapter);

        view.setOnClickListener(v -> onRootClick(v));
        view.findViewById(R.id.tab_up_ll).setOnClickListener(v -> onTabUpClick(v));
        // The listener receives the adapter position before the popup is dismissed, so it can
        // switch tabs while the popup is still open.
        adapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(position);
                }
                dismiss();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        // Both text views and the expand icon take one shared skin color key, and the content
        // background takes a separate key.
        SkinManager.getInstance().setTextViewColor(view.findViewById(R.id.more_tag_tv), "more_tag_title_text_color");
        SkinManager.getInstance().setTextViewColor(view.findViewById(R.id.more_tag_expend_tv), "more_tag_title_text_color");
        SkinManager.getInstance().setDrawableColor(view.findViewById(R.id.more_tag_expend_iv), "more_tag_title_text_color");
        SkinManager.getInstance().setViewBackgroundColor(view.findViewById(R.id.content_rl), "home_more_tag_bg_color");
    }

    //endregion

    //region listener 

    private void onRootClick(View target) {
        dismiss();
    }

    private void onTabUpClick(View target) {
        dismiss();
    }

    //endregion

    //region protected interface 

    @Override
    protected boolean isDimAmount() {
        // Returns false, so this popup never dims the window behind it.
        return false;
    }

    //endregion

    //region public interface 

    public void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    //endregion

    //region public class

    public interface OnTabClickListener {
        /**
         * Receives the adapter position of the tapped grid item.
         */
        void onTabClick(int currentItem);
    }

    //endregion
}
