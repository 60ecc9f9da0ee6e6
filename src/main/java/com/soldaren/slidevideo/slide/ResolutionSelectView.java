/*
 * A horizontal row listing every EResolution value in declaration order, with the current
 * resolution shown as selected. An ad label appears on entries that ask for one, but only when the
 * app config enables slide-video ads. Tapping an entry changes the selection, rebinds the row and
 * reports the new value to the listener. While the preview status is ENCODING, a tap shows a toast
 * and changes nothing. setDefaultResolution changes the selection without calling the listener.
 */
package com.soldaren.slidevideo.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.slidevideo.App;
import com.soldaren.slidevideo.R;

import java.util.Arrays;
import java.util.List;
import com.soldaren.wallpaper.slide.EResolution;
import com.soldaren.wallpaper.slide.ESlidePreviewStatus;

public class ResolutionSelectView extends FrameLayout {

    private Context context;
    /**
     * Starts at SUPER until setDefaultResolution or a tap changes it.
     */
    private EResolution resolution = EResolution.SUPER;
    private List<EResolution> resolutions;
    private OnSelectListener listener;
    private ResolutionAdapter adapter;
    private ESlidePreviewStatus previewStatus;

    public ResolutionSelectView(@NonNull Context context) {
        this(context, null);
    }

    public ResolutionSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResolutionSelectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initView();
    }

    private void initView() {
        // Fixed list of all enum values, indexed directly by the adapter.
        resolutions = Arrays.asList(EResolution.values());

        View view = LayoutInflater.from(context).inflate(R.layout.slidevideo_resolution_select_view,this,true);
        RecyclerView contentRV = view.findViewById(R.id.content_rv);
        contentRV.setLayoutManager(new FixLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // 20 dp of spacing between items, converted to pixels.
        contentRV.addItemDecoration(new LinearItemDecoration((int)DensityUtils.dp2px(20f)));
        contentRV.setAdapter(adapter = new ResolutionAdapter());
    }

    public void setDefaultResolution(EResolution resolution) {
        if (resolution == null) {
            return;
        }

        this.resolution = resolution;

        // Rebinds every item so only the new value appears selected. A null argument returns early
        // and keeps the current selection.
        adapter.notifyDataSetChanged();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setPreviewStatus(ESlidePreviewStatus previewStatus) {
        // A null status is ignored, so the last known one is kept. Before any call the status is
        // null, and taps are allowed.
        if (previewStatus == null) {
            return;
        }
        this.previewStatus = previewStatus;
    }

    public interface OnSelectListener {
        void onSelect(EResolution resolution);
    }

    private class ResolutionAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return resolutions.size();
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            holder.setText(R.id.text_tv, resolutions.get(position).getDesc())
                    .setSelected(R.id.text_tv, resolutions.get(position) == resolution);
            // Captures the position at bind time; the list never changes after initView, so that
            // position stays valid.
            holder.setOnClickListener(R.id.main_item, (view)->{
                onItemClicked(position, view);
            });

            // The ad label needs both the entry's own flag and the app-wide switch read from
            // App.getConfig.
            boolean ad_visible = resolutions.get(position).isShowAd() && App.getConfig().config().isShowSlideVideoAd();
            holder.setVisible(R.id.ad_tv,ad_visible);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return ViewHolder.createViewHolder(context, parent, R.layout.slidevideo_item_resolution_select);
        }

        private void onItemClicked(int position, View view) {
            if (previewStatus == ESlidePreviewStatus.ENCODING) {
                ToastUtils.showShort("正在录制，无法更换分辨率");
                return;
            }

            // With no listener set the tap is ignored entirely, so the selection does not move
            // either.
            if (listener == null || resolutions == null) {
                return;
            }

            // Tapping the entry that is already selected does not call the listener again.
            if (resolutions.get(position) == resolution) {
                return;
            }

            resolution = resolutions.get(position);
            adapter.notifyDataSetChanged();

            listener.onSelect(resolution);
        }

    }

}
