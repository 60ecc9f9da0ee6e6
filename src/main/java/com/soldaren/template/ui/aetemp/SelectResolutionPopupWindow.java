/*
 * Shows a full-screen, dimmed popup that lists every EResolution value, lets the user mark one,
 * and sends the marked value to a listener when the save button is pressed. The resolution field
 * holds the current choice: the constructor sets it, row clicks change it, the adapter highlights
 * it, and the save handler reports it. A tap on the content view itself dismisses without
 * reporting. Reward-ad hints appear only when the app config enables reward ads, and in a row only
 * if that resolution is flagged to show one.
 */
package com.soldaren.template.ui.aetemp;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.base.popup.BasePopupWindow;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.template.App;
import com.soldaren.template.R;

import java.util.Arrays;
import java.util.List;
import com.soldaren.wallpaper.slide.EResolution;

public class SelectResolutionPopupWindow extends BasePopupWindow {
    private Context context;
    private View contentView;

    /**
     * Replaced by the constructor argument, which becomes the row highlighted when the list first
     * shows.
     */
    private EResolution resolution = EResolution.SUPER; // 当前分辨率
    private List<EResolution> resolutions;
    private ResolutionAdapter adapter;
    private OnSelectListener selectListener;

    public SelectResolutionPopupWindow(Context context, EResolution resolution) {
        super(context);
        this.context = context;
        this.resolution = resolution;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.template_dialog_resolution_select, null);

        // 有几个分辨率就写几个分辨率
        resolutions = Arrays.asList(EResolution.values());
        // A vertical list with one row per resolution.
        RecyclerView rvContent = (RecyclerView) contentView.findViewById(R.id.content_rv);
        rvContent.setLayoutManager(new FixLinearLayoutManager(this.context, RecyclerView.VERTICAL, false));
        rvContent.addItemDecoration(new LinearItemDecoration(2, true));
        adapter = new ResolutionAdapter();
        rvContent.setAdapter(adapter);
        contentView.findViewById(R.id.save_btn).setOnClickListener(this::onSaveClick);
        View vAdTip = contentView.findViewById(R.id.ad_tip_ll);
        // The footer ad hint follows only the app-wide reward ad setting.
        if (App.getConfig().config().isShowRewardAd()) {
            vAdTip.setVisibility(View.VISIBLE);
        } else {
            vAdTip.setVisibility(View.GONE);
        }

        // Taps on the root view dismiss the popup without calling the listener.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(contentView);
        // The popup covers the whole window and takes focus. Outside touches are not handled, so
        // closing goes through the root tap or save.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable());
    }

    private void onSaveClick(View view) {
        if (selectListener != null) {
            // Reports the current choice even if the user did not change it.
            selectListener.onSelect(resolution);
        }
        dismiss();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    public void show(Activity activity) {
        // Anchored at the activity's content root and centered, which fills the screen given the
        // match-parent size.
        showAtLocation((View) activity.findViewById(android.R.id.content),
                Gravity.CENTER, 0, 0);
    }

    @Override
    protected boolean isDimAmount() {
        return true;
    }

    private class ResolutionAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            return resolutions.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // A row is marked selected when its value is the current resolution, so exactly one
            // row shows as selected.
            holder.setText(R.id.text_tv, resolutions.get(position).getDesc())
                    .setSelected(R.id.text_tv, resolutions.get(position) == resolution);
            // The click handler captures the bound position; since a selection change rebinds all
            // rows, positions stay current.
            holder.setOnClickListener(R.id.main_item, v -> onItemClicked(position, v));

            boolean adVisible = resolutions.get(position).isShowAd()
                    && App.getConfig().config().isShowRewardAd();
            holder.setVisible(R.id.ad_tv, adVisible);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return ViewHolder.createViewHolder(context, parent, R.layout.template_item_resolution_select);
        }

        private void onItemClicked(int position, View v) {
            // Clicking the row that is already selected does nothing.
            if (resolutions == null || resolutions.get(position) == resolution) {
                return;
            }
            resolution = resolutions.get(position);
            // Rebinds every row so the old highlight clears and the new one shows.
            adapter.notifyDataSetChanged();
        }
    }

    public interface OnSelectListener {
        void onSelect(EResolution selectResolution);
    }
}
