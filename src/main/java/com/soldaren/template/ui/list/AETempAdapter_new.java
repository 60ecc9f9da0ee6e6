/*
 * Backs a two-column RecyclerView grid of templates. setAETempList swaps in a new list and works
 * out the row changes with DiffUtil, keyed by id and comparing the counters. Each row inflates its
 * layout and sizes the preview image to half the screen width at a fixed aspect ratio. It fills in
 * the title, the new badge, the preview image and a formatted view count. Row clicks report the
 * current adapter position to an optional callback.
 */
package com.soldaren.template.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.template.R;
import com.soldaren.template.model.AETempData;
import com.soldaren.template.ui.base.Util;
import com.soldaren.template.ui.base.callback.ItemClickCallback;

import java.util.List;

public class AETempAdapter_new extends RecyclerView.Adapter<AETempAdapter_new.AETempViewHolder> {
	/**
	 * The image height is its width divided by this ratio, so each cell is taller than it is wide.
	 */
	private static final float ASPECT_RATIO = 0.74583334F;
	/**
	 * Gap between the two columns, which is taken off the screen width before halving it.
	 */
	private static final int ITEM_SPACING_PX = (int) DensityUtils.dp2px(1);
	private List<AETempData> aeTempList;
	private Fragment fragment;
	private ItemClickCallback itemClickCallback;

	public AETempAdapter_new(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getItemCount() {
		return aeTempList == null ? 0 : aeTempList.size();
	}

	/**
	 * A null list removes every row, and a first list inserts every row. Otherwise the diff runs
	 * synchronously while the field still holds the old list, then the field is swapped before
	 * dispatching, so the rebinds it triggers read the new data.
	 */
	public void setAETempList(final List<AETempData> newList) {
		if (newList == null) {
			if (aeTempList != null) {
				notifyItemRangeRemoved(0, aeTempList.size());
			}
			aeTempList = null;
		} else if (aeTempList == null) {
			aeTempList = newList;
			notifyItemRangeInserted(0, newList.size());
		} else {
			DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
				@Override
				public int getOldListSize() {
					return aeTempList.size();
				}

				@Override
				public int getNewListSize() {
					return newList.size();
				}

				@Override
				public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
					AETempData oldAETemp = aeTempList.get(oldItemPosition);
					AETempData newAETemp = newList.get(newItemPosition);
					// Rows count as the same item when their ids match, which lets DiffUtil report
					// moves rather than remove-and-insert pairs.
					return oldAETemp.getId() == newAETemp.getId();
				}

				@Override
				public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
					AETempData oldAETemp = aeTempList.get(oldItemPosition);
					AETempData newAETemp = newList.get(newItemPosition);
					// Only the id and the counters are compared, so a change to the title or
					// preview alone does not rebind the row.
					return oldAETemp.getId() == newAETemp.getId()
							&& oldAETemp.getCommentnum() == newAETemp.getCommentnum()
							&& oldAETemp.getDissnum() == newAETemp.getDissnum()
							&& oldAETemp.getDownnum() == newAETemp.getDownnum()
							&& oldAETemp.getMixnum() == newAETemp.getMixnum()
							&& oldAETemp.getPraisenum() == newAETemp.getPraisenum()
							&& oldAETemp.getSavenum() == newAETemp.getSavenum()
							&& oldAETemp.getSharenum() == newAETemp.getSharenum()
							&& oldAETemp.getViewnum() == newAETemp.getViewnum();
				}
			});
			aeTempList = newList;
			result.dispatchUpdatesTo(this);
		}
	}

	public void setItemClickCallback(ItemClickCallback itemClickCallback) {
		this.itemClickCallback = itemClickCallback;
	}

	@Override
	public void onBindViewHolder(@NonNull AETempViewHolder holder, int position) {
		holder.bindData(aeTempList.get(position));
	}

	@NonNull
	@Override
	public AETempViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_item_ae_temp, parent, false);
		final AETempViewHolder holder = new AETempViewHolder(fragment, itemView);
		// The listener is attached once per holder and reads the position at click time, so it
		// stays right after the holder is moved or rebound.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickCallback != null) {
					itemClickCallback.onItemClick(holder.getAdapterPosition());
				}
			}
		});
		return holder;
	}

	static class AETempViewHolder extends RecyclerView.ViewHolder {
		private ImageView imageView;
		private ImageView newIconView;
		private TextView titleView;
		private TextView downloadCountView;
		private View fillView;

		private Fragment fragment;

		AETempViewHolder(Fragment fragment, @NonNull View itemView) {
			super(itemView);
			this.fragment = fragment;

			imageView = itemView.findViewById(R.id.image_iv);
			newIconView = itemView.findViewById(R.id.new_iv);
			titleView = itemView.findViewById(R.id.title_tv);
			downloadCountView = itemView.findViewById(R.id.download_count_tv);
			fillView = itemView.findViewById(R.id.fill_view);
		}

		void bindData(AETempData aeTemp) {
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			// Example: with a 1080 px screen and a 2 px gap, the width is 539 and the height is
			// (int)(539 / 0.74583334) = 722.
			lp.width = (ScreenUtils.getScreenWidth() - ITEM_SPACING_PX) / 2;
			lp.height = (int) (lp.width / ASPECT_RATIO);
			imageView.setLayoutParams(lp);

			// Sizing runs before this null check, so even an empty row keeps the grid cell height.
			if (aeTemp == null) {
				return;
			}
			newIconView.setVisibility(aeTemp.getIsnew() == 1 ? View.VISIBLE : View.GONE);
			titleView.setText(aeTemp.getTitle());
			GlideImageLoader.bindImage(fragment, aeTemp.getPreview_pic(), imageView);
			int viewCount = aeTemp.getViewnum();
			if (viewCount == 0) {
				// placeholder count derived from the item position
				viewCount = (getAdapterPosition() * 117 + 119) % 10000;
			}
			downloadCountView.setText(Util.convertToWCount(viewCount));
			fillView.setVisibility(View.GONE);
		}
	}
}
