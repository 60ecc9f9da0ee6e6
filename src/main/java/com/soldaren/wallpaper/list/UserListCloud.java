/*
 * Merges the user's local lists with their server copies. When nobody is logged in,
 * mergeLocalCloud returns at once with onMergeFinish. Otherwise a background thread handles each
 * requested type in turn and posts onMergeStart, a start and finish pair for each list it merges,
 * and a final onMergeFinish to the UI thread. For each list, mergeOneTypeWithCloud fetches the
 * server's ids and hands the ones missing locally to that list's onMergeResult. It then uploads
 * the local ids missing on the server as one pipe-separated string.
 */
package com.soldaren.wallpaper.list;

import android.content.Context;

import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashSet;

public class UserListCloud {
	/**
	 * 同步结果监听器
	 */
	public interface MergeLocalCloudListener {
		/**
		 * 同步开始
		 */
		void onMergeStart();

		/**
		 * 同步结束
		 */
		void onMergeFinish();

		/**
		 * 每一个列表同步开始
		 */
		void onMergeOnceStart();

		/**
		 * 每一个列表同步结束
		 */
		void onMergeOnceFinish();

		/**
		 * 同步进度
		 */
		void onMergeOnceProgress(LIST_TYPE list_type, int progress, int max);
	}

	/**
	 * Kinds of cloud list; NO_NEED_CLOUD, which the selfie list sets, matches no branch in
	 * mergeLocalCloud and so is never synced.
	 */
	public enum LIST_TYPE {
		PIC_LIST,
		ALBUM_LIST,
		UPLOAD_LIST,
		FAVORATE_POST_LIST,
		LIVEWALLPAPER_LIST, // 对应VideoData
		NO_NEED_CLOUD
	}

	public static void add(Context context, int id[], LIST_TYPE list_type) {
	}

	public static void remove(Context context, int id[], LIST_TYPE list_type) {
	}

	public static void clear(Context context, LIST_TYPE list_type) {
	}

	/**
	 * 将本地的列表和云端同步
	 */
	public static void mergeLocalCloud(
			final MergeLocalCloudListener listener, final LIST_TYPE... list_types) {
		// When logged out, only onMergeFinish is delivered, on the calling thread and with no
		// onMergeStart before it.
		if (!WallpaperLoginUtils.getInstance().isLogin()) {
			// 未登录，不能同步
			if (listener != null) {
				listener.onMergeFinish();
			}
			return;
		}

		// The server fetch in mergeOneTypeWithCloud blocks through execute, so the whole merge
		// runs on its own thread and only the listener callbacks are posted to the UI thread.
		new Thread(() -> {
			if (listener != null) {
				CommonUtils.runOnUiThread(listener::onMergeStart);
			}

			// Types are merged one after another; FAVORATE_POST_LIST, UPLOAD_LIST and
			// NO_NEED_CLOUD leave userList null and are skipped without any per-list callbacks.
			for (LIST_TYPE type : list_types) {
                DBList userList = null;
                // user list
                if (type == LIST_TYPE.PIC_LIST) {
                    userList = (UserImageList) WallpaperListManager.getInstance()
                            .getWallpaperList(
                                    WallpaperListManager.LID_USER_IMAGE_LIST);
                } else if (type == LIST_TYPE.ALBUM_LIST) {
                    userList = (UserAlbumList) WallpaperListManager.getInstance()
                            .getWallpaperList(
                                    WallpaperListManager.LID_USER_ALBUM_LIST);
                } else if (type == LIST_TYPE.LIVEWALLPAPER_LIST) {
                    userList = (UserVideoList) WallpaperListManager.getInstance()
                            .getWallpaperList(
                                    WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST);
                } else if (type == LIST_TYPE.FAVORATE_POST_LIST) {
                    // 收藏的帖子列表不需要从服务端取列表数据
                }

                if (userList != null) {
                    mergeOneTypeWithCloud(type, userList, listener);
                }
			}

			if (listener != null) {
				CommonUtils.runOnUiThread(listener::onMergeFinish);
			}
		}).start();
	}

	/**
	 * 和服务器同步指定类型列表
	 */
	private static void mergeOneTypeWithCloud(LIST_TYPE list_type, DBList list,
											  final MergeLocalCloudListener listener) {
		if (listener != null) {
			CommonUtils.runOnUiThread(listener::onMergeOnceStart);
		}

        // 取出服务端ListType对应类型的列表数据
		byte[] content = AppDepend.Ins.provideDataManager()
				.getCloudUserList(list_type)
				.execute().getData();
		// This return and the one after parsing still post onMergeOnceFinish, so start and finish
		// stay paired.
		if (content == null) {
			if (listener != null) {
				CommonUtils.runOnUiThread(listener::onMergeOnceFinish);
			}
			return;
		}

        // 解析列表数据
        ArrayList<BaseData> sdcardData = null;
        // Any exception from parseCloudData is swallowed and leaves sdcardData null, so it takes
        // the same early return as a parse that yields null.
        ByteArrayInputStream dataStream = new ByteArrayInputStream(content);
        try {
            sdcardData = list.parseCloudData(dataStream);
        } catch (Exception e) {
        }

		if (sdcardData == null) {
			// TODO:通知用户cloud同步解析失败
			if (listener != null) {
				CommonUtils.runOnUiThread(listener::onMergeOnceFinish);
			}
			return;
		}

		// Lists are compared by id sets, so order is irrelevant; for example, local ids {1,2,3}
		// and cloud ids {2,3,4} give 4 to add locally and 1 to upload.
		HashSet<Integer> localDataIDSet = new HashSet<>();
		HashSet<Integer> sdcardDataIDSet = new HashSet<>();

		// userList的所有数据，用内存中的ID set表示，当然在数据库中也已经保存
		for (int i = 0; i < list.getListSize(); i++) {
			BaseData ring = list.getListData(i);
			if (ring != null) {
				localDataIDSet.add(ring.getDataid());
			}
		}

		// 下载下来的数据，用内存中的ID set表示, 接下来会保存到数据库
		for (int i = 0; i < sdcardData.size(); i++) {
			BaseData data = sdcardData.get(i);
			if (data != null) {
				sdcardDataIDSet.add(data.getDataid());
			}
		}

		// 下载下来的数据，需要添加到userList的中。
		ArrayList<BaseData> needDownDatas = new ArrayList<>();
		for (int i = 0; i < sdcardData.size(); i++) {
			// A cloud item is kept when its id is not local; because only the local set is
			// checked, an id repeated in the cloud data is kept once per occurrence.
			if (!localDataIDSet.contains(sdcardData.get(i).getDataid())) {
				needDownDatas.add(sdcardData.get(i));
			}
		}

		// The target list is looked up again by type, the same way mergeLocalCloud chose it, and
		// receives every cloud item that is missing locally.
		DBList downloadList = null;
		if (list_type == LIST_TYPE.PIC_LIST) {
			downloadList = (UserImageList) WallpaperListManager.getInstance()
					.getWallpaperList(
							WallpaperListManager.LID_USER_IMAGE_LIST);
		} else if (list_type == LIST_TYPE.ALBUM_LIST) {
			downloadList = (UserAlbumList) WallpaperListManager.getInstance()
					.getWallpaperList(
							WallpaperListManager.LID_USER_ALBUM_LIST);
		} else if (list_type == LIST_TYPE.LIVEWALLPAPER_LIST) {
			downloadList = (UserVideoList) WallpaperListManager.getInstance()
					.getWallpaperList(
							WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST);
		}

		if (downloadList != null) {
			downloadList.onMergeResult(needDownDatas);
		}

		// 需要把本地存在的但是服务器上没有的数据上传一次
		StringBuilder dataids = new StringBuilder();
		for (int i = 0; i < list.getListSize(); i++) {
			BaseData data = list.getListData(i);
			if (data != null) {
				int id = data.getDataid();
				// Ids of zero or below are never uploaded, and each id is followed by '|'; for
				// example, local {1,5} with cloud {5} produces "1|".
				if (!sdcardDataIDSet.contains(id) && id > 0) {
					dataids.append(String.valueOf(id));
					dataids.append('|');
				}
			}
		}

		if (dataids.length() > 0) {
			// The upload is queued with no callback, so its outcome has no effect on the finish
			// callback posted next.
			AppDepend.Ins.provideDataManager()
					.add2CloudUserList(dataids.toString(), list_type)
					.enqueue(null);
		}

		if (listener != null) {
			CommonUtils.runOnUiThread(listener::onMergeOnceFinish);
		}
	}
}
