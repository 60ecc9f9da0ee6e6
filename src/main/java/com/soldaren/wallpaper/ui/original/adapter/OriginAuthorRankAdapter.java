/*
 * Binds one row per author in the author ranking. Each row shows an avatar with a pendant, a name,
 * an id line, a follow button and a horizontal strip of up to four works. Each recycled holder
 * creates its nested media adapter once and afterwards only refills it. Tapping a tile opens that
 * work, except the fourth tile, which reports an author click, as does a tap on the author's info
 * block. Both go to the listener set through setOnAttentionClickListener. updateAttentionView and
 * the payload overload of convert together refresh follow state on every row without rebinding
 * images.
 */
package com.soldaren.wallpaper.ui.original.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.OriginAuthorList;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.view.FollowButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OriginAuthorRankAdapter extends CommonAdapter<UserAttentionData> {
    private static final String PAYLOAD_UPDATE_ATTENTION_VIEW = "PAYLOADS_UPDATE_ATTENTION_VIEW";
    /**
     * These are the gap between thumbnails and the padding at the strip ends;
     * OriginAuthorRankMediaAdapter sizes its cells from the same two values.
     */
    public final static int IMAGE_SPACING = CommonUtils.dip2px(6);
    public final static int IMAGE_SPACING_PADDING = CommonUtils.dip2px(12);

    private OnAttentionClickListener attentionClickListener;

    public interface OnAttentionClickListener {
        void onAuthorHeadClick(int position, UserAttentionData data);
    }

    public OriginAuthorRankAdapter(Activity activity, OriginAuthorList list) {
        super(activity, list, R.layout.wallpaperdd_item_origin_author_rank);
    }

    public void setOnAttentionClickListener(OnAttentionClickListener listener) {
        this.attentionClickListener = listener;
    }

    /**
     * The view argument is not used, and with no listener set the click does nothing.
     */
    private void dispatchAuthorHeadClick(final int position, final UserAttentionData data, final View view) {
        if (attentionClickListener != null) {
            attentionClickListener.onAuthorHeadClick(position, data);
        }
    }

    public void updateAttentionView() {
        // Redraws every row with the payload, so only the follow buttons refresh while avatars and
        // strips are not reloaded.
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_UPDATE_ATTENTION_VIEW);
    }

    @Override
    protected void convert(ViewHolder holder, final UserAttentionData data, final int position, List<Object> payloads) {
        // Only the first payload is checked, by comparing its string form without regard to case;
        // any other payload, or none at all, falls back to the base full bind.
        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null &&
                payloads.get(0).toString().equalsIgnoreCase(PAYLOAD_UPDATE_ATTENTION_VIEW)) {
            if (data != null) {
                FollowButton wallpaperFollowBtn = (FollowButton) holder.getView(R.id.follow_btn);
                wallpaperFollowBtn.convert(data.getSuid());
            }
        } else {
            super.convert(holder, data, position, payloads);
        }
    }

    @Override
    protected void convert(ViewHolder holder, final UserAttentionData data, final int position) {
        if (data == null) {
            return;
        }
        CommonUtils.setUserName((TextView) holder.getView(R.id.author_name_tv), data);
        holder.getView(R.id.author_name_tv).requestLayout();
        // The suid is formatted as a decimal in the default locale after the fixed label.
        holder.setText(R.id.author_desc_tv, String.format(Locale.getDefault(), "多多号: %d", data.getSuid()));
        CustomAvatarView playerHead = holder.getView(R.id.author_iv);
        playerHead.display(mActivity, data.getPicurl(), data.getHeadPendant());
        holder.setOnClickListener(R.id.user_info_rl, v -> dispatchAuthorHeadClick(position, data, v));

        RecyclerView mediaRv = holder.getView(R.id.media_rv);
        ArrayList<MediaData> medias = data.getMedia();
        if (medias != null && medias.size() > 0) {
            BaseQuickAdapter mediaAdapter;
            mediaRv.setVisibility(View.VISIBLE);
            // The layout manager, decoration and scroll settings are applied only when the holder
            // has no media adapter yet, so a recycled row does not add another decoration on each
            // bind.
            if (!(mediaRv.getAdapter() instanceof OriginAuthorRankMediaAdapter)) {
                mediaAdapter = new OriginAuthorRankMediaAdapter(mActivity, data.getMedia());
                mediaRv.setLayoutManager(new FixLinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
                mediaRv.addItemDecoration(new LinearItemDecoration(IMAGE_SPACING, IMAGE_SPACING_PADDING, IMAGE_SPACING_PADDING));
                mediaRv.setHasFixedSize(true);
                mediaRv.setNestedScrollingEnabled(false);
                mediaRv.setAdapter(mediaAdapter);
            } else {
                mediaAdapter = (OriginAuthorRankMediaAdapter) mediaRv.getAdapter();
            }

            // At most four works are shown, so a list of 6 is cut to its first 4, and index 3 is
            // always the last tile.
            if (medias.size() > 4) {
                mediaAdapter.setNewData(medias.subList(0, 4));
            } else {
                mediaAdapter.setNewData(medias);
            }

            // The listener is replaced on every bind so it captures this row's data and medias,
            // not those of the item the holder showed before.
            mediaAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    // The fourth tile, marked as more by the media adapter, reports an author
                    // click with position 3 instead of opening the work.
                    if (position == 3) {
                        if (attentionClickListener != null) {
                            attentionClickListener.onAuthorHeadClick(position, data);
                        }
                    } else {
                        // Other tiles open the row's full media list at the tapped index; this is
                        // skipped if the activity is already destroyed.
                        if (medias != null && position < medias.size()) {
                            MediaData media = medias.get(position);
                            if (media != null && !CommonUtils.isDestroy(mActivity)) {
                                UmengEvent.logOriginalAuthorListClick("media_list", data.getSuid());
                                CommonMediaClickListener mediaListener = new CommonMediaClickListener();
                                mediaListener.onMediaClick(mActivity, position, medias);
                            }
                        }
                    }
                }
            });
        } else {
            // Rows without works hide the strip, and the holder keeps its media adapter for a
            // later bind.
            mediaRv.setVisibility(View.GONE);
        }

        FollowButton wallpaperFollowBtn = (FollowButton) holder.getView(R.id.follow_btn);
        // Binding the button to the suid sets its state; a click logs the tap and passes the name
        // and picture to the button's own follow action.
        wallpaperFollowBtn.convert(data.getSuid());
        wallpaperFollowBtn.setOnClickListener(v -> {
            UmengEvent.logOriginalAuthorListClick("attention", data.getSuid());
            wallpaperFollowBtn.clickAction(data.getUname(), data.getPicurl());
        });
    }
}
