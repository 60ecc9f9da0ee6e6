/*
 * Shows local videos and pictures in a RecyclerView grid and, in select mode, lets the user tick
 * items into a selection list owned by the caller. setData and addData sort each item into an all
 * list plus separate video and picture lists. getItemCount, getItemViewType and both
 * onBindViewHolder overloads choose one of these lists by lookAtType, so a position always indexes
 * that same list. Video rows record their holder by url so that the "event_local_video_changed"
 * event can refresh duration and thumbnail in place. The constructor registers for that event, and
 * destory must be called to unregister.
 */
package com.soldaren.wallpaper.ui.local;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocalDataAdapter extends RecyclerView.Adapter<ViewHolder> implements Observer {
	private static final String TAG = "LocalDataAdapter";


	public static final int LOOK_AT_TYPE_ALL = 11; // 显示类型：显示所有数据(图片和视频)
	public static final int LOOK_AT_TYPE_VIDEO = 12; // 显示类型：仅显示视频
	public static final int LOOK_AT_TYPE_PIC = 13; // 显示类型：仅显示图片

	public static final int ITEM_TYPE_NONE = 0; // 数据类型：其他
	public static final int ITEM_TYPE_VIDEO = 1; // 数据类型：视频
	public static final int ITEM_TYPE_PIC = 2; // 数据类型：图片

	public static final String NOTIFY_CHECK = "check"; // 刷新payload: 数据选中状态
	private Context context; // 上下文
	private OnSelectChangedListener selectChangedListener; // 选择数据发生变化监听器

	private boolean selectMode; // 是否处于选择模式
	private ArrayList<BaseData> selectedDatas; // 选中的视频或图片数据
	private int maxSelectCount; // 可以选中的视频或图片最大数量， <= 0 表示无限制
	/**
	 * Invoked from the row click handler with a null parent and the clicked view's id as the id
	 * argument.
	 */
	private AdapterView.OnItemClickListener itemClickListener;

	/**
	 * Item width is screen width divided by this, e.g. 1080 / 3 = 360 pixels.
	 */
	private int columnCount = 3;
	/**
	 * Width-to-height ratio: height = width / itemScale, so width 360 with scale 0.75 gives height
	 * 480.
	 */
	private float itemScale = 1.0f;
	private int lookAtType; // 查看类型，请参考 LOOK_AT_TYPE_+XXX的定义
	private List<BaseData> allDatas; // 显示图片和视频的数据集合
	private ArrayList<BaseData> videoDatas; // 仅显示视频数据集合
	private ArrayList<BaseData> picDatas; // 仅显示图片数据集合
	/**
	 * Only video binds add entries and none are ever removed, so a recycled holder can be listed
	 * under several urls; update compares the image tag before touching it.
	 */
	private Map<String, ViewHolder> holderByUrl; // 查找当前ui项的url对应的holder，用来更新ui

	public LocalDataAdapter(Context context, boolean isSelectMode, ArrayList<BaseData> selectedDatas, int maxSelectCount) {
		this.context = context;
		this.selectMode = isSelectMode;
		// Kept by reference: the check toggles and setCheckAll change the caller's list directly.
		this.selectedDatas = selectedDatas;
		this.maxSelectCount = maxSelectCount;
		this.lookAtType = LOOK_AT_TYPE_ALL;
		this.allDatas = new ArrayList<>();
		this.videoDatas = new ArrayList<>();
		this.picDatas = new ArrayList<>();
		this.holderByUrl = new HashMap<>();

		// Must be paired with destory, otherwise the event manager keeps calling this adapter.
		EventManager.getInstance().registerEvent("event_local_video_changed", this);
	}

	@Override
	public int getItemCount() {
		if (videoDatas == null || picDatas == null || allDatas == null) {
			return 0;
		}
		if (lookAtType == LOOK_AT_TYPE_VIDEO) {
			return videoDatas.size();
		} else if (lookAtType == LOOK_AT_TYPE_PIC) {
			return picDatas.size();
		} else {
			return allDatas.size();
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (allDatas == null) {
			return ITEM_TYPE_NONE;
		}
		// In the filtered modes every row has the same type and the element is not inspected.
		if (lookAtType == LOOK_AT_TYPE_VIDEO) {
			return ITEM_TYPE_VIDEO;
		} else if (lookAtType == LOOK_AT_TYPE_PIC) {
			return ITEM_TYPE_PIC;
		} else {
			// In the all mode the type comes from the element's class; any other BaseData subclass
			// gets ITEM_TYPE_NONE, which has no layout in onCreateViewHolder.
			if (allDatas.get(position) instanceof VideoData) {
				return ITEM_TYPE_VIDEO;
			} else if (allDatas.get(position) instanceof WallpaperData) {
				return ITEM_TYPE_PIC;
			} else {
				return ITEM_TYPE_NONE;
			}
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		ViewHolder holder = null;
		if (viewType == ITEM_TYPE_VIDEO) {
			holder = ViewHolder.createViewHolder(context, parent, R.layout.wallpaperdd_item_local_video);
		} else if (viewType == ITEM_TYPE_PIC) {
			holder = ViewHolder.createViewHolder(context, parent, R.layout.wallpaperdd_item_local_pic);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
		if (videoDatas == null || picDatas == null || allDatas == null) {
			return;
		}
		final BaseData data;
		if (lookAtType == LOOK_AT_TYPE_VIDEO) {
			data = videoDatas.get(position);
		} else if (lookAtType == LOOK_AT_TYPE_PIC) {
			data = picDatas.get(position);
		} else {
			data = allDatas.get(position);
		}
		if (data == null) {
			return;
		}
		// Replaced on every bind; the position is read at click time with getLayoutPosition, so
		// later inserts or moves do not leave a stale index.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(null, v, holder.getLayoutPosition(), v.getId());
				}
			}
		});

		// Casts only when both the view type and the element's class agree.
		if (getItemViewType(position) == ITEM_TYPE_VIDEO && data instanceof VideoData) {
			bindVideoItem(holder, (VideoData)data);
		} else if (getItemViewType(position) == ITEM_TYPE_PIC && data instanceof WallpaperData) {
			bindPicItem(holder, (WallpaperData)data);
		}
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
		// Only the first payload is read, as a String; "check" refreshes just the selected flag
		// and leaves image and listeners alone, while an empty list falls back to the full bind.
		if (!payloads.isEmpty()) {
			if (StringUtils.equalsIgnoreCase((String)payloads.get(0), NOTIFY_CHECK)) {
				if (selectedDatas == null || videoDatas == null || picDatas == null || allDatas == null) {
					return;
				}
				// Uses the same list choice as the full bind, so the position refers to the same
				// element.
				if (lookAtType == LOOK_AT_TYPE_VIDEO) {
					holder.itemView.setSelected(selectedDatas.contains(videoDatas.get(position)));
				} else if (lookAtType == LOOK_AT_TYPE_PIC) {
					holder.itemView.setSelected(selectedDatas.contains(picDatas.get(position)));
				} else {
					holder.itemView.setSelected(selectedDatas.contains(allDatas.get(position)));
				}
			}
		} else {
			super.onBindViewHolder(holder, position, payloads);
		}
	}

	private void bindVideoItem(final ViewHolder holder, final VideoData data) {
		ImageView iv = holder.getView(R.id.pic_iv);
		final ImageView selectIv = holder.getView(R.id.check_iv);
		final TextView durationTv = holder.getView(R.id.video_detail_tv);
		ViewGroup.LayoutParams lp = iv.getLayoutParams();
		lp.width = ScreenUtils.getScreenWidth() / columnCount;
		lp.height = (int)(lp.width / itemScale);
		iv.setLayoutParams(lp);
		// Duration is in milliseconds and shown as m:ss, e.g. 125000 becomes 125 s, which is 2:05.
		String durationStr = String.format(Locale.getDefault(), "%d:%02d",
				data.duration / 1000 / 60, (data.duration / 1000) % 60);
		durationTv.setText(durationStr);
		selectIv.setVisibility(selectMode ? View.VISIBLE : View.GONE);
		// Deselecting is always allowed; selecting is allowed only while below maxSelectCount (or
		// when it is 0 or less). At the limit a toast is shown and the listener is not called,
		// e.g. with a limit of 9 and 9 chosen, a tenth tap is refused.
		selectIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectMode && selectedDatas != null) {
					if (holder.itemView.isSelected()) {
						holder.itemView.setSelected(false);
						selectedDatas.remove(data);
					} else {
						if (maxSelectCount <= 0 || selectedDatas.size() < maxSelectCount) {
							holder.itemView.setSelected(true);
							selectedDatas.add(data);
						} else {
							ToastUtils.showShort("最多选择" + maxSelectCount + "个图片或视频");
							return;
						}
					}
					if (LocalDataAdapter.this.selectChangedListener != null) {
						LocalDataAdapter.this.selectChangedListener.onSelectChanged(holder.getLayoutPosition());
					}
				}
			}
		});
		// Restores the tick for this item, since the holder may have been showing another one
		// before it was recycled.
		if (selectedDatas != null) {
			holder.itemView.setSelected(selectedDatas.contains(data));
		}

		// The url map and the image tag together let update find this holder and confirm it still
		// shows the same video.
		holderByUrl.put(data.url, holder);
		iv.setTag(data.url);
		// Without a thumbnail the loading drawable is shown until an update event supplies one.
		if (data.thumb_url == null) {
			iv.setImageDrawable(App.mLoadingDrawable);
		} else {
			iv.setImageURI(Uri.parse(data.thumb_url));
		}
	}

	private void bindPicItem(final ViewHolder holder, final WallpaperData data) {
		// When thumblink is null, or the image tag already equals it, the whole bind is skipped,
		// including sizing, the check listener and the selected state.
		ImageView iv = holder.getView(R.id.pic_iv);
		// 不再重新绑定相同的图片
		if (data.thumblink == null || (iv.getTag() != null && StringUtils.equalsIgnoreCase(iv.getTag().toString(), data.thumblink))) {
			return;
		}
		ImageView selectIv = holder.getView(R.id.check_iv);
		ViewGroup.LayoutParams lp = iv.getLayoutParams();
		lp.width = ScreenUtils.getScreenWidth() / columnCount;
		lp.height = (int)(lp.width / itemScale);
		iv.setLayoutParams(lp);
		selectIv.setVisibility(selectMode ? View.VISIBLE : View.GONE);
		// Same toggle rules and limit as the video check handler.
		selectIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectMode && selectedDatas != null) {
					if (holder.itemView.isSelected()) {
						holder.itemView.setSelected(false);
						selectedDatas.remove(data);
					} else {
						if (maxSelectCount <= 0 || selectedDatas.size() < maxSelectCount) {
							holder.itemView.setSelected(true);
							selectedDatas.add(data);
						} else {
							ToastUtils.showShort("最多选择" + maxSelectCount + "个图片或视频");
							return;
						}
					}
					if (LocalDataAdapter.this.selectChangedListener != null) {
						LocalDataAdapter.this.selectChangedListener.onSelectChanged(holder.getLayoutPosition());
					}
				}
			}
		});
		if (selectedDatas != null) {
			holder.itemView.setSelected(selectedDatas.contains(data));
		}

		GlideImageLoader.bindImage(context, data.thumblink, iv);
	}

	/**
	 * Appends without notifying, so the caller must notify the adapter; each item also goes to the
	 * video or picture list by class.
	 */
	public void addData(ArrayList<BaseData> datas) {
		if (allDatas != null && videoDatas != null) {
			allDatas.addAll(datas);
			for (BaseData data : datas) {
				if (data instanceof VideoData) {
					videoDatas.add(data);
				} else if (data instanceof WallpaperData) {
					picDatas.add(data);
				}
			}
		}
	}

	/**
	 * Clears all three lists before the null check, so a null argument empties the adapter; like
	 * addData it does not notify.
	 */
	public void setData(List<BaseData> data) {
		if (allDatas != null && videoDatas != null && picDatas != null) {
			allDatas.clear();
			videoDatas.clear();
			picDatas.clear();
			if (data == null) {
				return;
			}
			for (BaseData d : data) {
				if (d instanceof VideoData) {
					videoDatas.add(d);
				} else if (d instanceof WallpaperData) {
					picDatas.add(d);
				}
				allDatas.add(d);
			}
		}
	}

	/**
	 * Returns the live list, so changes made through it alter what the picture view shows.
	 */
	public ArrayList<BaseData> getPicDatas() {
		return picDatas;
	}

	public ArrayList<BaseData> getVideoDatas() {
		return videoDatas;
	}

	/**
	 * Changing the type switches which list backs the positions, so a full refresh is needed;
	 * passing the current type does nothing.
	 */
	public void setJustLookAtOneData(int justShow) {
		if (lookAtType == justShow) {
			return;
		}
		lookAtType = justShow;
		notifyDataSetChanged();
	}

	/**
	 * Checking replaces the selection with the first nine entries of allDatas, whatever lookAtType
	 * is showing; e.g. with 20 items, indices 0 to 8 are selected. The refresh carries the "check"
	 * payload so only the selected flags are rebound.
	 */
	public void setCheckAll(boolean isCheck) {
		if (!selectMode || selectedDatas == null || allDatas == null) {
			return;
		}
		if (isCheck) {
			selectedDatas.clear();
			for (int i = 0; i < allDatas.size(); i++) {
				if (i >= 9) {
					break;
				}
				selectedDatas.add(allDatas.get(i));
			}
		} else {
			selectedDatas.clear();
		}
		notifyItemRangeChanged(0, allDatas.size(), NOTIFY_CHECK);
	}

	/**
	 * Undoes the registration made in the constructor.
	 */
	public void destory() {
		EventManager.getInstance().unregisterEvent("event_local_video_changed", this);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setItemScale(float itemScale) {
		this.itemScale = itemScale;
	}

	/**
	 * The position passed is the holder's layout position at the moment the check was tapped.
	 */
	public interface OnSelectChangedListener {
		void onSelectChanged(int position);
	}
	public void setOnSelectChangedListener(OnSelectChangedListener listener) {
		this.selectChangedListener = listener;
	}

	@Override
	public void update(Observable o, EventInfo arg) {
		if (arg.getEventName().equalsIgnoreCase("event_local_video_changed")) {
			Bundle  bundle = arg.getBundle();
			if (bundle == null || holderByUrl == null) {
				return;
			}
			VideoData videoData = bundle.getParcelable("key_params_video_data");
			if (videoData == null) {
				return;
			}
			if (videoData.url == null) {
				return;
			}
			ViewHolder holder = holderByUrl.get(videoData.url);
			if (holder == null) {
				return;
			}
			ImageView iv = holder.getView(R.id.pic_iv);
			if (iv == null || iv.getTag() == null || !iv.getTag().toString().equalsIgnoreCase(videoData.url)) {
				return;
			}
			TextView durationTv = holder.getView(R.id.video_detail_tv);
			if (durationTv != null) {
				String durationStr = String.format(Locale.getDefault(), "%d:%02d",
						videoData.duration / 1000 / 60, (videoData.duration / 1000) % 60);
				durationTv.setText(durationStr);
			}
			if (videoData.thumb_url == null) {
				iv.setImageDrawable(App.mLoadingDrawable);
			} else {
				iv.setImageURI(Uri.parse(videoData.thumb_url));
			}
		}
	}
}
