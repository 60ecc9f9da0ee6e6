/*
 * Shows a horizontal row of every EResolution label with the selected one highlighted, starting at
 * SUPER. All constructors chain to the three-argument one, which inflates the layout and attaches
 * the adapter. A click on a different entry updates the selection, redraws the row and notifies
 * the listener, unless the caller has set the preview status to ENCODING, in which case a toast is
 * shown and nothing changes. An ad tag appears on entries whose resolution isShowAd and for which
 * the reward-ad check with 1002 passes.
 */
package com.soldaren.wallpaper.slide;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.advertisement.rewardad.WallpaperddRewardAd;

import java.util.Arrays;
import java.util.List;

public class ResolutionSelectView extends FrameLayout {

    private OnSelectListener selectListener;
    private List<EResolution> resolutions;
    private EResolution selectedResolution = EResolution.SUPER;
    private ResolutionAdapter adapter;
    private PreviewStatus previewStatus;
    private Context context;

    public ResolutionSelectView(Context context) {
        this(context, null);
    }

    /**
     * Null is ignored. The adapter always exists here because init runs in the constructor, and
     * the listener is not called for this programmatic change.
     */
    public void setDefaultResolution(EResolution resolution) {
        if (resolution != null) {
            selectedResolution = resolution;
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    /**
     * Null is ignored, so once a status is set it can be replaced but never cleared.
     */
    public void setPreviewStatus(PreviewStatus status) {
        if (status != null) {
            previewStatus = status;
        }
    }

    public ResolutionSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResolutionSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // The list follows enum declaration order: SUPER, HIGH, STANDARD.
        resolutions = Arrays.asList(EResolution.values());
        LayoutInflater inflater = LayoutInflater.from(context);

        // With attachToRoot true the layout is added under this FrameLayout, and the returned view
        // is this view itself.
        View parent = inflater.inflate(R.layout.wallpaperdd_resolution_select_view, this, true);
        RecyclerView rv = parent.findViewById(R.id.content_rv);
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false));
        // Spaces entries by 20 dp converted to pixels.
        rv.addItemDecoration(new LinearItemDecoration(CommonUtils.dip2px(20)));
        adapter = new ResolutionAdapter();
        rv.setAdapter(adapter);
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
        public void onBindViewHolder(@NonNull ViewHolder holder, int pos) {
            holder.setText(R.id.text_tv, resolutions.get(pos).getDesc())
                    .setSelected(R.id.text_tv, resolutions.get(pos) == selectedResolution);
            // The lambda captures the bound pos, so it indexes the position this holder was last
            // bound to.
            holder.setOnClickListener(R.id.main_item, v -> {
                if (previewStatus == PreviewStatus.ENCODING) {
                    ToastUtil.showShort("正在录制，无法更换分辨率");
                    return;
                }
                // Without a listener a click changes nothing, not even the highlight.
                if (selectListener != null && resolutions != null) {
                    // A click on the current selection does nothing; otherwise the selection is
                    // updated before the listener is told.
                    if (resolutions.get(pos) != selectedResolution) {
                        selectedResolution = resolutions.get(pos);
                        adapter.notifyDataSetChanged();
                        selectListener.onSelect(selectedResolution);
                    }
                }
            });
            // STANDARD never shows the tag; SUPER and HIGH show it only while the 1002 check
            // returns true.
            holder.setVisible(R.id.ad_tv, resolutions.get(pos).isShowAd() && WallpaperddRewardAd.isShowRewardAd(1002));
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return ViewHolder.createViewHolder(context, viewGroup, R.layout.wallpaperdd_item_resolution_select);
        }
    }

}
