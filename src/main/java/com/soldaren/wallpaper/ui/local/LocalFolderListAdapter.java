/*
 * Binds one row per folder key from a list and map it shares with its owner, showing a name, an
 * item count, a thumbnail and a selection mark. A full bind sets all four and installs a click
 * handler, while partial binds with the NOTIFY_COUNT or NOTIFY_SELECTED payload redraw only the
 * count or the mark. A click stores the row's key as selectedPath, rebinds every row with
 * NOTIFY_SELECTED, then calls the listener with the row's layout position. The adapter never
 * changes the list or map, so the owner must change them and send the matching notify calls.
 */
package com.soldaren.wallpaper.ui.local;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalFolderListAdapter extends RecyclerView.Adapter<LocalFolderListAdapter.FolderViewHolder> {
	/**
	 * Payload strings, matched ignoring case in the payload bind.
	 */
	public final static String NOTIFY_SELECTED = "notify_selected";
	public final static String NOTIFY_COUNT = "count";

	private Context context = null;
	/**
	 * 本应用的下载目录
	 */
	private ArrayList<String> ownerPaths = null;
	/**
	 * 本地文件map     key是文件夹的地址，value是文件夹下的文件列表
	 */
	private Map<String, ArrayList<BaseData>> folderDataMap = null;
	/**
	 * 文件夹地址列表
	 */
	private ArrayList<String> folderPaths = null;
	/**
	 * Key of the marked row, compared with each row's key by exact equality.
	 */
	private String selectedPath = null;

	private AdapterView.OnItemClickListener itemClickListener;

	public LocalFolderListAdapter(Context context, ArrayList<String> ownerPaths, ArrayList<String> folderPaths, Map<String, ArrayList<BaseData>> folderDataMap) {
		this.context = context;
		this.ownerPaths = ownerPaths;
		this.folderPaths = folderPaths;
		this.folderDataMap = folderDataMap;
		// With a non-empty list the first key starts selected; the fallback text only marks a row
		// whose key equals it.
		if ((this.folderPaths != null) && (this.folderPaths.size() > 0)) {
			this.selectedPath = this.folderPaths.get(0);
		} else {
			this.selectedPath = "全部图片和视频";
		}
	}

	@Override
	public int getItemCount() {
		if (this.folderPaths == null) {
			return 0;
		}
		return this.folderPaths.size();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	@NonNull
	@Override
	public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(context).inflate(R.layout.wallpaperdd_item_local_folder, parent, false);
		FolderViewHolder holder = new FolderViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull final FolderViewHolder holder, int position) {
		if ((this.folderPaths == null) || (this.folderDataMap == null)) {
			return;
		}
		// path is fixed at bind time, but the click reports holder.getLayoutPosition() read at
		// click time.
		final String path = folderPaths.get(position);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					selectedPath = path;
					// Every row is rebound with NOTIFY_SELECTED so the old mark clears and the new
					// one shows without reloading thumbnails.
					LocalFolderListAdapter.this.notifyItemRangeChanged(0, getItemCount(), NOTIFY_SELECTED);
					// The listener gets null as the parent view and the row view's id as the id.
					itemClickListener.onItemClick(null, v, holder.getLayoutPosition(), v.getId());
				}
			}
		});

		final List<BaseData> folderData = folderDataMap.get(path);
		// Cache folders of certain other apps get a fixed label instead of their last path
		// segment.
		if (path.contains("Android/data/com.smile.gifmaker/cache/.video_cache")) {
			holder.folderName.setText("快手");
		} else if (path.contains("Android/data/com.ss.android.ugc.live/cache/video")) {
			holder.folderName.setText("火山小视频");
		} else if (path.contains("Android/data/com.ss.android.ugc.aweme/cache/cache") ||
				path.contains("Android/data/com.ss.android.ugc.aweme/cache/cachev2")) {
			holder.folderName.setText("抖音");
		} else if (path.contains("Android/data/cn.xiaochuankeji.tieba/cache/video-cache")) {
			holder.folderName.setText("最右");
		} else {
			// split drops trailing empty strings, so "/sdcard/DCIM/" gives ["", "sdcard", "DCIM"]
			// and the label "DCIM"; only a path made entirely of slashes, such as "/", yields an
			// empty array.
			String[] paths = path.split("/");
			if (paths.length <= 0) {
				holder.folderName.setText("");
			} else {
				holder.folderName.setText(paths[paths.length - 1]);
			}
		}

		holder.selectedIcon.setVisibility(StringUtils.equals(path, selectedPath) ? View.VISIBLE : View.GONE);

		// Without a map entry the row keeps the count and icon last set on this recycled view.
		if (folderData == null) {
			return;
		}
		holder.countView.setText(String.valueOf(folderData.size()));

		if (folderData.size() == 0) {
			// 空文件夹，如果是本应用的目录，显示本应用图标；其它目录，则显示默认图标
			if (ownerPaths.contains(path)) {
				holder.folderIcon.setImageResource(R.drawable.wallpaperdd_local_folder_owner);
			} else {
				holder.folderIcon.setImageDrawable(App.mLoadingDrawable);
			}
			return;
		}

		// The thumbnail comes from the first item only, and a folder listed in ownerPaths shows
		// the app icon instead.
		BaseData listData = folderData.get(0);
		if (listData instanceof VideoData) {
			// 如果是本应用的目录，显示本应用图标
			if (ownerPaths.contains(path)) {
				holder.folderIcon.setImageResource(R.drawable.wallpaperdd_local_folder_owner);
				return;
			}
			VideoData data = (VideoData) listData;

			// A null thumbnail URL falls back to the shared loading drawable; otherwise Glide
			// loads the URL into the icon.
			String url = data.thumb_url;
			if (url == null) {
				holder.folderIcon.setImageDrawable(App.mLoadingDrawable);
			} else {
				GlideImageLoader.bindImage(context, url, holder.folderIcon);
			}
		} else if (listData instanceof WallpaperData) {
			if (ownerPaths.contains(path)) {
				holder.folderIcon.setImageResource(R.drawable.wallpaperdd_local_folder_owner);
				return;
			}
			WallpaperData data = (WallpaperData) listData;
			String url = data.thumblink;
			if (url == null) {
				holder.folderIcon.setImageDrawable(App.mLoadingDrawable);
			} else {
				GlideImageLoader.bindImage(context, url, holder.folderIcon);
			}
		}
	}

	@Override
	public void onBindViewHolder(@NonNull FolderViewHolder holder, int position, @NonNull List<Object> payloads) {
		if ((this.folderPaths == null) || (this.folderDataMap == null)) {
			return;
		}
		// With no payload this falls back to a full bind. Otherwise every payload is checked,
		// and only the count or the selected mark is redrawn.
		if (payloads.isEmpty()) {
			super.onBindViewHolder(holder, position, payloads);
		} else {
			for (Object payload : payloads) {
				// Each payload is cast to String, so only string payloads may be sent to this
				// adapter.
				if (StringUtils.equalsIgnoreCase((String) payload, NOTIFY_COUNT)) {
					String path = folderPaths.get(position);
					List<BaseData> folderData = folderDataMap.get(path);
					// A missing map entry shows 0 here, unlike the full bind, which leaves the
					// count as it was.
					holder.countView.setText(String.valueOf(folderData != null ? folderData.size() : 0));
				} else if (StringUtils.equalsIgnoreCase((String) payload, NOTIFY_SELECTED)) {
					String path = folderPaths.get(position);
					holder.selectedIcon.setVisibility(StringUtils.equals(path, selectedPath) ? View.VISIBLE : View.GONE);
				}
			}
		}
	}

	/**
	 * Holds the four child views, looked up once for each inflated row.
	 */
	static class FolderViewHolder extends RecyclerView.ViewHolder {
		ImageView folderIcon;
		TextView folderName;
		TextView countView;
		ImageView selectedIcon;

		public FolderViewHolder(View itemView) {
			super(itemView);
			folderIcon = itemView.findViewById(R.id.folder_icon_iv);
			folderName = itemView.findViewById(R.id.folder_tv);
			countView = itemView.findViewById(R.id.base_folder_tv);
			selectedIcon = itemView.findViewById(R.id.folder_selected_iv);
		}
	}
}
