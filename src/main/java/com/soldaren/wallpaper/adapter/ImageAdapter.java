/*
 * Binds wallpaper and video items of a WallpaperList into thumbnail cells of one fixed size. Each
 * cell shows a preview, a title, an optional author avatar, an original badge, a video marker and
 * a count. convert reads the item's fields by its concrete type and then wires three listeners.
 * Avatar taps go to the registered IUserHeadClickListener, long presses let a logged-in admin add
 * the item through AdminUtil, and taps log through logListItemClick before opening
 * WallpaperActivity_V2. The handlers read mData, the listener and the listId field when they fire,
 * not at bind time, so later setter calls reach cells already shown.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.listeners.IUserHeadClickListener;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.test.AdminUtil;
import com.soldaren.wallpaper.ui.detail.WallpaperActivity_V2;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

/**
 * 图片的adapter，用以显示图片。
 */
public class ImageAdapter extends CommonAdapter<BaseData> {
	private static final String TAG = "ImageAdapter";
	/**
	 * Read in convert together with the item's data ID, and both must allow it for the count text
	 * to show.
	 */
	private boolean showDownloadCount = true; // 是否显示下载数
	private IUserHeadClickListener headClickListener; // 用户头像点击监听
	/**
	 * Drives click logging only when sourceType is 1000, and is forwarded to the detail screen on
	 * every tap.
	 */
	private String sourceTag; // 列表来源的标签，用于友盟统计
	/**
	 * A value of 1000 selects logging by sourceTag, and any other value selects logging by the
	 * list's own ID; it is also forwarded to WallpaperActivity_V2.
	 */
	private int sourceType = 0;
	/**
	 * Read only in the tap handler, where a value of 28 turns on the last flag passed to the
	 * detail screen.
	 */
	private int listId = 0; // 当前列表的id

	public ImageAdapter(Activity activity, int sourceType, WallpaperList wallpaperList,
						String sourceTag) {
		// The WallpaperList becomes mData, which the click handlers later cast to WallpaperList
		// and MelnodexList.
		super(activity, wallpaperList, R.layout.wallpaperdd_listview_img_thumb);
		this.sourceType = sourceType;
		this.sourceTag = sourceTag;
	}

	public void setListId(int listId) {
		this.listId = listId;
	}

	public void setOnUserHeadClickListener(IUserHeadClickListener listener){
		this.headClickListener = listener;
	}

	/**
	 * Sends one event per tap to the statistics helpers, and also queues it as a data-manager
	 * request whose callback is null, so that request's result is ignored.
	 */
	private void logListItemClick(){
		// Nothing is logged when no list is attached.
		if(mData == null){
			return;
		}

		// Example: sourceType 1000 with sourceTag "x" logs "壁纸_x" through BaseUmengEvent and "x"
		// through the data manager, while an empty or null tag logs nothing.
		if(sourceType == 1000) {
			if(!StringUtils.isEmpty(sourceTag)) {
				// 按来源标签统计列表点击
				BaseUmengEvent.logClickListItem("壁纸_" + sourceTag);
				AppDepend.Ins.provideDataManager().logClickListItem(sourceTag).enqueue(null);
			}
		} else {
			// This local shadows the field set by setListId; the switch reads the ID from mData,
			// and a list that is not a MelnodexList counts as ID 0.
			int listId = 0;
			if (mData instanceof MelnodexList) {
				listId = ((MelnodexList) mData).getListID();
			}
			String tag = null;
			String umengEventId = null;
			// Maps the list ID to a display tag and an event ID; IDs outside the cases, such as 5
			// through 10, return without logging anything.
			switch (listId) {
				case 0:
					tag = "最热";
					umengEventId = "CLICKPIC_IN_LIST_HOT";
					break;
				case 1:
					tag = "最新";
					umengEventId = "CLICKPIC_IN_LIST_NEW";
					break;
				case 2:
					tag = "分享榜";
					umengEventId = "CLICKPIC_IN_LIST_SHARE";
					break;
				case 3:
					tag = "高清";
					umengEventId = "CLICKPIC_IN_LIST_HIGHRESOLUTION";
					break;
				case 4:
					tag = "热搜";
					umengEventId = "CLICKPIC_IN_LIST_BAIDU";
					break;
				case 11:
					tag = "美女";
					umengEventId = "CLICKPIC_IN_LIST_MEINV";
					break;
				case 12:
					tag = "明星名人";
					umengEventId = "CLICKPIC_IN_LIST_MINGXING";
					break;
				case 13:
					tag = "动漫游戏";
					umengEventId = "CLICKPIC_IN_LIST_DONGMAN";
					break;
				case 14:
					tag = "动物宠物";
					umengEventId = "CLICKPIC_IN_LIST_DONGWU";
					break;
				case 15:
					tag = "汽车机械";
					umengEventId = "CLICKPIC_IN_LIST_QICHE";
					break;
				case 16:
					tag = "品牌logo";
					umengEventId = "CLICKPIC_IN_LIST_PINPAI";
					break;
				case 17:
					tag = "城市风情";
					umengEventId = "CLICKPIC_IN_LIST_CHENGSHI";
					break;
				case 18:
					tag = "自然风光";
					umengEventId = "CLICKPIC_IN_LIST_ZIRAN";
					break;
				case 19:
					tag = "科技";
					umengEventId = "CLICKPIC_IN_LIST_KEJI";
					break;
				case 20:
					tag = "运动";
					umengEventId = "CLICKPIC_IN_LIST_YUNDONG";
					break;
				case 21:
					tag = "设计创意";
					umengEventId = "CLICKPIC_IN_LIST_SHEJI";
					break;
				case 22:
					tag = "物语";
					umengEventId = "CLICKPIC_IN_LIST_WUYU";
					break;
				case 23:
					tag = "其他";
					umengEventId = "CLICKPIC_IN_LIST_QITA";
					break;
				case 24:
					tag = "男人";
					// 没有对应的事件id
					break;
				case 25:
					tag = "影视娱乐";
					umengEventId = "CLICKPIC_IN_LIST_YINGSHI";
					break;
				case 26:
					tag = "情感";
					umengEventId = "CLICKPIC_IN_LIST_QINGGAN";
					break;
				case 27:
					tag = "文字";
					umengEventId = "CLICKPIC_IN_LIST_WENZI";
					break;
				case 999999998:
					tag = "搜索";
					umengEventId = "CLICKPIC_IN_LIST_SEARCH";
					break;
				default:
					return;
			}
			// Without an activity no event is sent, even though the switch has already chosen one.
			if (mActivity != null) {
				StatisticsHelper.onEvent(mActivity, umengEventId);
				BaseUmengEvent.logClickListItem(tag);
				AppDepend.Ins.provideDataManager().logClickListItem(tag).enqueue(null);
			}
		}
	}
	/**
	 * Sizing runs before the null check, so even a cell with no item gets the standard thumbnail
	 * size.
	 */
	@Override
	protected void convert(ViewHolder holder, BaseData item, int position) {
		DDLog.d(TAG, "position = " + position);
		ImageView iv = (ImageView) holder.getView(R.id.image_iv); // 预览图
		TextView titleTv = (TextView) holder.getView(R.id.title_tv); // 图片标题
		TextView downloadTv = (TextView) holder.getView(R.id.download_count_tv); // 下载数

		// 设定预览图大小
		if (iv.getLayoutParams() != null) {
			// Assumes the thumbnail sits in a RelativeLayout, because any other LayoutParams type
			// would fail this cast.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
			lp.width = App.getImgWidth();
			lp.height = App.getImgHeight();
			iv.setLayoutParams(lp);
		} else {
			iv.setLayoutParams(new RelativeLayout.LayoutParams(App.getImgWidth(), App.getImgHeight()));
		}

		// These defaults apply to items that are neither WallpaperData nor VideoData: no thumbnail
		// URL, count 0, no avatar (suid -1) and no original badge.
		String url = "";
		int downloadCount = 0;
		int suid = -1;
		String picUrl = "";
		boolean isOriginal = false;
		// A null item leaves title, avatar, count and listeners exactly as they were before this
		// call.
		if (item == null) {
			return;
		} else if (item instanceof WallpaperData) {
			WallpaperData wallpaper = (WallpaperData) item;
			url = wallpaper.thumblink;
			downloadCount = wallpaper.downnum;
			suid = wallpaper.suid;
			picUrl = wallpaper.user_pic_url;
			isOriginal = wallpaper.original;
		} else if (item instanceof VideoData) {
			VideoData video = (VideoData) item;
			url = video.thumb_url;
			// For videos the same count text shows the view count instead of downloads.
			downloadCount = video.view_count;
			suid = video.suid;
			picUrl = video.user_pic_url;
			isOriginal = video.original;
		}

		holder.setVisible(R.id.origin_logo_iv,isOriginal);

		// 设定图片标题
		titleTv.setText(item.getName());
		// A suid of zero or less means there is no author, so the avatar and its spacer are
		// hidden.
		if(suid <= 0) {
			holder.setVisible(R.id.user_pic_iv,false);
			holder.setVisible(R.id.fill_view,false);
		} else {
			holder.setVisible(R.id.user_pic_iv,true);
			holder.setVisible(R.id.fill_view,true);
			// The default icon is set first so the avatar shows a placeholder until the remote
			// picture loads.
			holder.setImageResource(R.id.user_pic_iv,R.drawable.wallpaperdd_default_user_icon);
			ImageLoaderUtils.displayImage(picUrl, (ImageView)holder.getView(R.id.user_pic_iv));
		}
		// The listener is attached even while the avatar is hidden; it looks up the UserData only
		// when tapped and does nothing without a listener or a user.
		holder.setOnClickListener(R.id.user_pic_iv,new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (headClickListener != null) {
					UserData user = null;
					if(item instanceof VideoData) {
						user = ((VideoData)item).getUserData();
					}
					if(item instanceof WallpaperData) {
						user = ((WallpaperData)item).getUserData();
					}

					if (user == null) {
						return;
					}
					headClickListener.onUserHeadClick(mActivity, user);
				}
			}
		});

		// 显示图片
		ImageLoaderUtils.displayListImage(url, iv);
		holder.setVisible(R.id.video_icon_iv, item instanceof VideoData);

		// 显示图片下载数
		if (showDownloadCount && item.getDataid() > 0) {
			downloadTv.setText(ConvertUtils.convertToWCount(downloadCount));
			downloadTv.setVisibility(View.VISIBLE);
		} else {
			downloadTv.setVisibility(View.GONE);
		}

		// 设定图片长按和点击监听
		iv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// position is the binding position, so it is checked against the list size again
				// because the list may have shrunk before the press.
				if (WallpaperLoginUtils.getInstance().isLogin() && WallpaperLoginUtils.getInstance().isAdmin() &&
						mData != null && position < mData.getListSize()) {
					AdminUtil.dataAddToList(mActivity, mData.getListData(position));
				}
				// Returning false leaves the long press unconsumed, so Android can still deliver
				// the ordinary click when the finger lifts.
				return false;
			}
		});
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 统计列表点击
				logListItemClick();
				// Logging has already happened at this point, so a tap is counted even when the
				// detail screen does not open.
				if (mActivity == null || mData == null || position >= mData.getListSize()) {
					return;
				}

				String sortType = null;
				// Only WallpaperList sources supply a sort type; for any other source, null goes
				// to the detail screen.
				if (mData instanceof WallpaperList) {
					sortType = ((WallpaperList)mData).getSortType().toString();
					((WallpaperList)mData).getLabel();
				}

				// Only MelnodexList sources open the detail screen; the last argument is true only
				// when setListId received 28.
				if (mData instanceof MelnodexList) {
					WallpaperActivity_V2.start(mActivity, sourceType, ((MelnodexList) mData).getListID(), position,
							null, null, sortType, null, sourceTag, listId == 28);
				}
			}
		});
	}
}
