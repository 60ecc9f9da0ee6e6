/*
 * Builds share requests for albums, comments, games, GIFs, groups, medals, pictures, posts, videos
 * and local files, and hands them to ShareHelper or LocalShare. Most web shares follow one path:
 * read optional title and content templates from StatisticsHelper config, build a target URL from
 * the server's share_domain plus a flavor-dependent src parameter, fill the template placeholders
 * or fall back to fixed text, then call ShareHelper with an ActivityShareListener subclass. On
 * success that listener posts an "event_share_success" event and, for most types, logs the share
 * to the server and UmengEvent. On a storage-permission error it asks for permission and re-runs
 * the same share method with the same arguments.
 */
package com.soldaren.wallpaper.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.share.EFileContentType;
import com.soldaren.common.share.LocalShare;
import com.soldaren.common.share.ShareException;
import com.soldaren.common.share.ShareHelper;
import com.soldaren.common.share.ShareListener;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.BitmapUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.common.utils.UserPermissionUtils;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class WallpaperShareUtils {
	/**
	 * Keys of the Bundle sent with "event_share_success". Game shares leave KEY_SHARE_ID out, and
	 * group and local-file shares send no event at all.
	 */
	public static final String KEY_SHARE_ID = "key_share_id";
	public static final String KEY_SHARE_MEDIA = "key_share_media";
	public static final String KEY_SHARE_TYPE = "key_share_type";
	/**
	 * Credentials for the wallpaper app flavor, used by initShare when
	 * BaseApplication.isWallpaperApp() is true. WALLPAPER_WX_APP_ID is public, so code outside
	 * this class can read it.
	 */
	private static final String WALLPAPER_QQ_APP_ID = "YOUR_WALLPAPER_QQ_APP_ID";
	private static final String WALLPAPER_QQ_APP_KEY = "YOUR_WALLPAPER_QQ_APP_KEY";
	public static final String WALLPAPER_WX_APP_ID = "YOUR_WALLPAPER_WX_APP_ID";
	private static final String WALLPAPER_WX_APP_SECRET = "YOUR_WALLPAPER_WX_APP_SECRET";
	private static final String WALLPAPER_MINI_APP_ID = "YOUR_WALLPAPER_MINI_APP_ID";

	/**
	 * Credentials used by initShare when the app is not the wallpaper flavor.
	 */
	private static final String OTHER_QQ_APP_ID = "YOUR_OTHER_QQ_APP_ID";
	private static final String OTHER_QQ_APP_KEY = "YOUR_OTHER_QQ_APP_KEY";
	private static final String OTHER_WX_APP_ID = "YOUR_OTHER_WX_APP_ID";
	private static final String OTHER_WX_APP_SECRET = "YOUR_OTHER_WX_APP_SECRET";

	/**
	 * Formatted with String.format: %1$d takes the picture or video id and %2$s the mode from
	 * getImageAspectMode. For example, picId 42 with aspectFill gives
	 * pages/image/image?type=image&vid=42&imagemode=aspectFill.
	 */
	private static final String PIC_MINI_APP_PATH = "pages/image/image?type=image&vid=%1$d&imagemode=%2$s";
	private static final String VIDEO_MINI_APP_PATH = "pages/vimage/vimage?type=video&vid=%1$d";

	/**
	 * Picks one of two fixed src values by app flavor. The leading & relies on the caller's URL
	 * already having a query string, and every target URL built here has one.
	 */
	private static String getShareSourceParam() {
		if (BaseApplication.isWallpaperApp()) {
			return "&src=bzdd";
		} else {
			return "&src=spzm";
		}
	}

	/**
	 * 获取图片的图片显示模式，用于设置小程序图片原始比例，还是填充整个屏幕
	 */
	private static String getImageAspectMode(String url) {
		// Only a locally cached copy is measured. With no cache file, the method returns aspectFit
		// without fetching anything.
		File f = ImageCacheUtils.getCacheFile(url);
		if (f != null) {
			int[] wh = new int[2];
			// getBitmapSize writes width then height into wh. If they stay zero, for example
			// because the file can't be decoded, the check below is skipped and the result is
			// aspectFit.
			BitmapUtils.getBitmapSize(f.getPath(), wh);
			int w = wh[0];
			int h = wh[1];
			if (w > 0 && h > 0) {
				// Height divided by width is compared with 4/3. A 1080x1920 image gives 1.78, so
				// aspectFill. A 1200x1600 image gives exactly 1.333, which is not greater, so
				// aspectFit. Every landscape image gets aspectFit.
				float rate = h*1.0f/w;
				if (rate > 4.f/3) {
					return "aspectFill";
				}
			}
		}

		return "aspectFit";
	}

	/**
	 * Common callback for the share methods that pass one. It holds the activity only weakly, so a
	 * pending share does not keep a closed screen alive. It turns error codes into toasts and
	 * leaves onResult and retry to each caller.
	 */
	private static abstract class ActivityShareListener implements ShareListener {
		private WeakReference<Activity> activityRef = null;

		ActivityShareListener(Activity activity) {
			activityRef = new WeakReference<>(activity);
		}

		/**
		 * Asks for storage permission, and on grant re-runs the share through retry. It returns
		 * quietly if the activity has been collected, and a denial does nothing further.
		 */
		private void requestStoragePermissionAndRetry() {
			if (activityRef == null) {
				return;
			}

			Activity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			UserPermissionUtils.requestStoragePermission(activity, new UserPermissionUtils.PermissionListener() {
				@Override
				public String getReasonText() {
					return PermissionDialog.ACTION_MESSAGE_QQ_SHARE;
				}

				@Override
				public void onGranted(List<String> perms) {
					// The storage directories are checked as soon as permission arrives, even if
					// the activity is gone and the retry below is skipped.
					DirManager.getInstance().checkStorageDir();
					// The activity may have been released while the permission dialog was open. In
					// that case no toast is shown and no share is restarted.
					if (activityRef == null || activityRef.get() == null) {
						return;
					}

					ToastUtils.showShort("分享中...");
					// retry calls the public share method again, which builds a fresh listener. A
					// second -3 error can therefore prompt again.
					retry();
				}

				@Override
				public String getDeniedText() {
					return "QQ分享需要使用存储权限，请您授予该权限";
				}

				@Override
				public void onDenied(List<String> perms) {

				}
			});
		}

		@Override
		public void onStart(ShareMedia shareMedia) {

		}

		@Override
		public void onError(ShareMedia shareMedia, ShareException e) {
			// Codes -4, -3 and -2 each get their own handling, and only -3 leads to a permission
			// request and retry. Any other code shows a generic failure toast. onStart and
			// onCancel do nothing.
			switch (e.getCode()) {
				case -4:
					ToastUtils.showShort("分享失败，请先安装QQ");
					break;
				case -3:
					requestStoragePermissionAndRetry();
					break;
				case -2:
					ToastUtils.showShort("分享失败，请安装sd卡");
					break;
				default:
					ToastUtils.showShort("分享失败");
					break;
			}
		}

		@Override
		public void onCancel(ShareMedia shareMedia) {

		}

		/**
		 * Must repeat the exact share with its original arguments. Every share method here
		 * implements it by calling itself.
		 */
		protected abstract void retry();
	}

	public enum EShareType {
		GIF,
		GAME,
		PIC,
		ALBUM,
		POST,
		VIDEO,
		COMMENT,
		MEDAL;

		/**
		 * Lowercases with Locale.ROOT, so MEDAL always becomes "medal". Under a Turkish default
		 * locale, GIF would otherwise turn into a dotless-i string and stop matching.
		 */
		public String typeStr() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/**
	 * Hands a local file to the system share sheet through LocalShare. FileUriUtils turns the path
	 * into a URI suited to the content type. No listener is attached, so no event, logging or
	 * retry follows.
	 */
	private static void shareLocalFile2(Activity activity, EFileContentType contentType, String filePath, String title) {
		new LocalShare.Builder(activity)
			.setContentType(contentType)
			.setShareFileUri(FileUriUtils.getFileUri(activity, contentType, filePath))
			.setTitle(title)
			.build()
			.shareBySystem();
	}

	/**
	 * Registers the share app key, then the QQ and WeChat credentials of whichever flavor is
	 * running. Finally it marks permission as granted in the Tencent SDK.
	 */
	public static void initShare(Context context) {
		ShareHelper.init(context, "YOUR_SHARE_APP_KEY");
		if (BaseApplication.isWallpaperApp()) {
			ShareHelper.setQQZone(WALLPAPER_QQ_APP_ID, WALLPAPER_QQ_APP_KEY);
			ShareHelper.setWeixin(WALLPAPER_WX_APP_ID, WALLPAPER_WX_APP_SECRET);
		} else {
			ShareHelper.setQQZone(OTHER_QQ_APP_ID, OTHER_QQ_APP_KEY);
			ShareHelper.setWeixin(OTHER_WX_APP_ID, OTHER_WX_APP_SECRET);
		}
		Tencent.setIsPermissionGranted(true);
	}

	public static void shareAlbum(final Activity activity, final int uid, final String picUrl,
			final String albumName, final int albumId,
			final int picNum, final ShareMedia shareMedia) {
		String title;
		String targetUrl;
		String content;
		// Config templates may be missing or empty. An empty title falls back to the app name, and
		// empty content falls back to the fixed text below.
		String statisticTitle = StatisticsHelper.getConfigParams(activity, "share_album_title");

		targetUrl = "http://" + ServerConfig.getInstance().getConfig("share_domain")
				+ "/wpshare/album/index.php?id=" + albumId + WallpaperShareUtils.getShareSourceParam();
		String statisticContent = StatisticsHelper.getConfigParams(activity, "share_album_content");
		if (StringUtils.isEmpty(statisticTitle)) {
			title = CommonUtils.getAppName();
		} else {
			// Each $...$ placeholder is replaced literally. albumName and picUrl must be non-null,
			// because String.replace throws NullPointerException on a null replacement.
			title = statisticTitle.replace("$name$", albumName)
					.replace("$id$", String.valueOf(albumId))
					.replace("$picurl$", picUrl)
					.replace("$targeturl$", targetUrl)
					.replace("$count$", String.valueOf(picNum));
		}

		if (StringUtils.isEmpty(statisticContent)) {
			content = "高清套图“" + albumName + "”，全套" + picNum + "张。来自@" + CommonUtils.getAppName();
		} else {
			content = statisticContent.replace("$name$", albumName)
					.replace("$id$", String.valueOf(albumId))
					.replace("$picurl$", picUrl)
					.replace("$targeturl$", targetUrl)
					.replace("$count$", String.valueOf(picNum));
		}

		// For WEIXIN_CIRCLE the title becomes the content text, so both slots carry the same
		// string.
		if (shareMedia == ShareMedia.WEIXIN_CIRCLE) {
			title = content;
		}

		// Argument order after the listener: description, target URL, title, image URL, then the
		// content again.
		ShareHelper.shareWeb(activity, shareMedia, new ActivityShareListener(activity) {
			@Override
			public void onResult(ShareMedia media) {
				Bundle bundle = new Bundle();
				bundle.putString(KEY_SHARE_TYPE, EShareType.ALBUM.typeStr());
				bundle.putString(KEY_SHARE_MEDIA, media.name());
				bundle.putInt(KEY_SHARE_ID, albumId);
				EventManager.getInstance().sendEvent("event_share_success", bundle);

				// The server log is fired with enqueue(null), so its outcome is ignored.
				// UmengEvent is logged with the requested shareMedia, while the event bundle uses
				// the media reported back.
				AppDepend.Ins.provideDataManager().logAlbumShare(uid).enqueue(null);
				UmengEvent.logShare(EShareType.ALBUM.typeStr(), shareMedia.name());
			}

			@Override
			protected void retry() {
				// Re-runs the whole method, so the config templates are read again on retry.
				shareAlbum(activity, uid, picUrl, albumName, albumId, picNum, shareMedia);
			}
		}, content, targetUrl, title, picUrl, content);
	}

	public static void shareComment(final Activity activity, final int commentId, final String postName,
			final String userName, final int uid, final ShareMedia shareMedia) {
		String title;
		String targetUrl;
		String content;
		String statisticTitle = StatisticsHelper.getConfigParams(activity, "share_comment_title");

		// For example, commentId 5 gives .../wpshare/postcomment/index.php?cid=5 plus the src
		// parameter.
		targetUrl = "http://" + ServerConfig.getInstance().getConfig("share_domain")
				+ "/wpshare/postcomment/index.php?cid=" + commentId + WallpaperShareUtils.getShareSourceParam();
		String statisticContent = StatisticsHelper.getConfigParams(activity, "share_comment_content");
		if (StringUtils.isEmpty(statisticTitle)) {
			// The fallback title and content are both built from userName; postName is used only
			// by templates with $name$.
			title = userName + "又发了一条神评，快来围观";
		} else {
			title = statisticTitle.replace("$name$", postName)
					.replace("$username$", userName)
					.replace("$id$", String.valueOf(commentId))
					.replace("$targeturl$", targetUrl);
		}

		if (StringUtils.isEmpty(statisticContent)) {
			content = userName + "又发了一条神评，快来围观吧";
		} else {
			content = statisticContent.replace("$name$", postName)
					.replace("$username$", userName)
					.replace("$id$", String.valueOf(commentId))
					.replace("$targeturl$", targetUrl);
		}

		if (shareMedia == ShareMedia.WEIXIN_CIRCLE) {
			title = content;
		}

		ShareHelper.shareWeb(activity, shareMedia, new ActivityShareListener(activity) {
			@Override
			public void onResult(ShareMedia media) {
				Bundle bundle = new Bundle();
				bundle.putString(KEY_SHARE_TYPE, EShareType.COMMENT.typeStr());
				bundle.putString(KEY_SHARE_MEDIA, media.name());
				bundle.putInt(KEY_SHARE_ID, commentId);
				EventManager.getInstance().sendEvent("event_share_success", bundle);

				// 服务器分享
				AppDepend.Ins.provideDataManager().logComment(commentId, uid, "share").enqueue(null);
				UmengEvent.logShare(EShareType.COMMENT.typeStr(), shareMedia.name());
			}

			@Override
			protected void retry() {
				shareComment(activity, commentId, postName, userName, uid, shareMedia);
			}
		}, content, targetUrl, title, -1, content);
	}

	public static void shareGame(final Activity activity, String title, final String cover, final String target,
			final String gameName, final ShareMedia shareMedia) {
		// Logged before the share starts, so failed or cancelled shares are counted too, and each
		// retry logs again.
		UmengEvent.logShare(EShareType.GAME.typeStr(), shareMedia.name());

		// A null or empty title falls back to the app name. For WEIXIN_CIRCLE the title is
		// gameName whatever was passed in.
		if (title == null || title.length() == 0) {
			title = CommonUtils.getAppName();
		}
		if(shareMedia == ShareMedia.WEIXIN_CIRCLE){
			title = gameName;
		}
		// A final copy is needed for capture by the anonymous listener. Retry passes this resolved
		// title back in, so the fallback rules apply again to an already-resolved value.
		final String gameTitle = title;
		ShareHelper.shareWeb(activity, shareMedia, new ActivityShareListener(activity) {
			@Override
			protected void retry() {
				shareGame(activity, gameTitle, cover, target, gameName, shareMedia);
			}

			@Override
			public void onResult(ShareMedia media) {
				Bundle bundle = new Bundle();
				bundle.putString(KEY_SHARE_TYPE, EShareType.GAME.typeStr());
				bundle.putString(KEY_SHARE_MEDIA, media.name());
				EventManager.getInstance().sendEvent("event_share_success", bundle);
			}
		}, gameName + target, target, gameTitle, cover, gameName + target);
	}

	public static void shareGif(Activity activity, ShareMedia shareMedia, final int gifId,
			final String localFilePath, final String gifTitle) {
		// The server log and UmengEvent are recorded before sharing, as in shareGame, so each
		// retry records them again.
		AppDepend.Ins.provideDataManager().logGif(gifId, 105, "share").enqueue(null);
		UmengEvent.logShare(EShareType.GIF.typeStr(), shareMedia.name());

		ShareHelper.shareEmoji(activity, shareMedia, new ActivityShareListener(activity) {
			@Override
			public void onResult(ShareMedia media) {
				Bundle bundle = new Bundle();
				bundle.putString(KEY_SHARE_TYPE, EShareType.GIF.typeStr());
				bundle.putString(KEY_SHARE_MEDIA, media.name());
				bundle.putInt(KEY_SHARE_ID, gifId);
				EventManager.getInstance().sendEvent("event_share_success", bundle);
			}

			@Override
			protected void retry() {
				shareGif(activity, shareMedia, gifId, localFilePath, gifTitle);
			}
		}, localFilePath, gifTitle, CommonUtils.getLauncherIconId());
	}

	/**
	 * Passes no listener, so a group share sends no success event, shows no error toast and never
	 * retries.
	 */
	public static void shareGroup(final Activity activity, String picUrl, final int groupId, final int shareSuid, ShareMedia shareMedia) {
		String desc = "这里的朋友超有趣，快来一起聊天吧！";
		String title = "邀请你加入群聊";
		String urlPrefix = "http://" + ServerConfig.getInstance().getConfig("share_domain")
				+ "/wallpaper_h5/chat.html?circles_id=";
		// For example, groupId 12 and shareSuid 34 give ...chat.html?circles_id=12&from_suid=34
		// followed by the src parameter.
		String targetUrl = urlPrefix + groupId + "&from_suid=" + shareSuid + WallpaperShareUtils.getShareSourceParam();
		ShareHelper.shareWeb(activity, shareMedia, null, desc, targetUrl, title, picUrl, desc);
	}

	/**
	 * The four shareLocal methods differ only in the EFileContentType passed to shareLocalFile2.
	 */
	public static void shareLocalAudio(Activity activity, String filePath, String title) {
		shareLocalFile2(activity, EFileContentType.AUDIO, filePath, title);
	}

	public static void shareLocalFile(Activity activity, String filePath, String title) {
		shareLocalFile2(activity, EFileContentType.FILE, filePath, title);
	}

	public static void shareLocalImage(Activity activity, String filePath, String title) {
		shareLocalFile2(activity, EFileContentType.IMAGE, filePath, title);
	}

	public static void shareLocalVideo(Activity activity, String filePath, String title) {
		shareLocalFile2(activity, EFileContentType.VIDEO, filePath, title);
	}

	public static void shareMedal(final Activity activity, final String cover, final String medalName,
			final int medalId, final int uid, final ShareMedia shareMedia) {
		String title;
		String targetUrl;
		String content;
		String statisticTitle = StatisticsHelper.getConfigParams(activity, "share_medal_title");
		// The URL carries both the medal id and the user id, e.g. medal_id=3&suid=9.
		targetUrl = "http://" + ServerConfig.getInstance().getConfig("share_domain")
				+ "/wpshare/medal/index.php?medal_id=" + medalId + "&suid=" + uid + WallpaperShareUtils.getShareSourceParam();

		String statisticContent = StatisticsHelper.getConfigParams(activity, "share_medal_content");

		if (StringUtils.isEmpty(statisticTitle)) {
			title = CommonUtils.getAppName();
		} else {
			// The title template fills only $name$. The content template fills only $username$,
			// and with medalName, not a user name.
			title = statisticTitle.replace("$name$",medalName);
		}

		if (StringUtils.isEmpty(statisticContent)) {
			content = medalName + "得到了一枚勋章，快来围观吧";
		} else {
			content = statisticContent.replace("$username$", medalName);
		}

		if (shareMedia == ShareMedia.WEIXIN_CIRCLE) {
			title = content;
		}

		ShareHelper.shareWeb(activity, shareMedia, new ActivityShareListener(activity) {
			@Override
			public void onResult(ShareMedia media) {
				Bundle bundle = new Bundle();
				bundle.putString(KEY_SHARE_TYPE, EShareType.MEDAL.typeStr());
				bundle.putString(KEY_SHARE_MEDIA, media.name());
				bundle.putInt(KEY_SHARE_ID, medalId);
				EventManager.getInstance().sendEvent("event_share_success", bundle);

				// 服务器分享
				AppDepend.Ins.provideDataManager().logMedalShare(medalId).enqueue(null);
				UmengEvent.logShare(EShareType.MEDAL.typeStr(), shareMedia.name());
			}

			@Override
			protected void retry() {
				shareMedal(activity, cover, medalName, medalId, uid, shareMedia);
			}
		}, content, targetUrl, title, cover, content);
	}

	public static void sharePic(Activity activity, final String bigPicUrl, final String picName,
			final int picId, final int categoryId, final int pageInfo, final int listId,
			final ShareMedia shareMedia) {

		String title;
		String targetUrl;
		String content;
		// The statistics-config keys share_pic_title and share_pic_content supply the templates.
		// Placeholders are $name$, $id$, $picurl$ and $targeturl$.
		String statisticTitle = StatisticsHelper.getConfigParams(activity, "share_pic_title");

		targetUrl = "http://" + ServerConfig.getInstance().getConfig("share_domain")
				+ "/wpshare/index.php?ddpid=" + picId + WallpaperShareUtils.getShareSourceParam();
		String statisticContent = StatisticsHelper.getConfigParams(activity, "share_pic_content");
		if (StringUtils.isEmpty(statisticTitle)) {
			title = CommonUtils.getAppName();
		} else {
			title = statisticTitle.replace("$name$", picName)
					.replace("$id$", String.valueOf(picId))
					.replace("$picurl$", bigPicUrl)
					.replace("$targeturl$", targetUrl);
		}

		if (StringUtils.isEmpty(statisticContent)) {
			content = "我分享了一张美图“" + picName + "”，快来看看吧！戳大图>> ";
		} else {
			content = statisticContent.replace("$name$", picName)
					.replace("$id$", String.valueOf(picId))
					.replace("$picurl$", bigPicUrl)
					.replace("$targeturl$", targetUrl);
		}

		if (shareMedia == ShareMedia.WEIXIN_CIRCLE) {
			title = content;
		}

		// The listener is built before the route is chosen, so both the mini-program and web paths
		// report success and retry the same way.
		ActivityShareListener listener = new ActivityShareListener(activity) {
			@Override
			public void onResult(ShareMedia media) {
				Bundle bundle = new Bundle();
				bundle.putString(KEY_SHARE_TYPE, EShareType.PIC.typeStr());
				bundle.putString(KEY_SHARE_MEDIA, media.name());
				bundle.putInt(KEY_SHARE_ID, picId);
				EventManager.getInstance().sendEvent("event_share_success", bundle);

				// 服务器分享
				AppDepend.Ins.provideDataManager().logPicShare(picId, categoryId, pageInfo, listId).enqueue(null);
				UmengEvent.logShare(EShareType.PIC.typeStr(), shareMedia.name());
			}

			@Override
			protected void retry() {
				sharePic(activity, bigPicUrl, picName, picId, categoryId, pageInfo, listId, shareMedia);
			}
		};

		// Only plain WEIXIN in the wallpaper flavor goes through a mini program. WEIXIN_CIRCLE, QQ
		// targets and the other flavor all share the web link.
		if (shareMedia == ShareMedia.WEIXIN && BaseApplication.isWallpaperApp()) {
			// getImageAspectMode reads only the local cache, so the mode depends on whether
			// bigPicUrl was cached before sharing.
			String miniAppPath = String.format(Locale.getDefault(), PIC_MINI_APP_PATH, picId, getImageAspectMode(bigPicUrl));
			ShareHelper.shareMinApp(activity, shareMedia, listener, targetUrl, bigPicUrl, 0, title, content,
					miniAppPath, WALLPAPER_MINI_APP_ID);
		} else {
			ShareHelper.shareWeb(activity, shareMedia, listener, content, targetUrl, title, bigPicUrl, content);
		}
	}

	public static void sharePost(Activity activity, final String cover, final String topicName, final int topicId,
			final int memberCount, final String authorName, final int uid, final ShareMedia shareMedia) {
			// Unlike the other web shares, the title here is not swapped for the content on
			// WEIXIN_CIRCLE.
			String title;
		    String targetUrl;
		    String content;
		    String statisticTitle =  StatisticsHelper.getConfigParams(activity,"share_post_title");

		    targetUrl = "http://" + ServerConfig.getInstance().getConfig("share_domain")
					+ "/wpshare/post/index.php?id=" + topicId + WallpaperShareUtils.getShareSourceParam();
		    String statisticContent = StatisticsHelper.getConfigParams(activity,"share_post_content");
			if (StringUtils.isEmpty(statisticTitle)) {
				title = CommonUtils.getAppName();
			} else {
				// Besides the common placeholders, post templates accept $count$ for memberCount
				// and $uploader$ for authorName.
				title = statisticTitle.replace("$name$",topicName)
						.replace("$id$", String.valueOf(topicId))
						.replace("$picurl$", cover)
						.replace("$targeturl$", targetUrl)
						.replace("$count$",String.valueOf(memberCount))
						.replace("$uploader$",authorName);
			}
			if (StringUtils.isEmpty(statisticContent)) {
				content = authorName + "发布了一个新动态。来自@" + CommonUtils.getAppName();
			} else {
				content = statisticContent.replace("$name$", topicName)
						.replace("$id$", String.valueOf(topicId))
						.replace("$picurl$", cover)
						.replace("$targeturl$", targetUrl)
						.replace("$count$",String.valueOf(memberCount))
						.replace("$uploader$",authorName);
			}

		ShareHelper.shareWeb(activity, shareMedia, new ActivityShareListener(activity) {
			@Override
			public void onResult(ShareMedia media) {
				Bundle bundle = new Bundle();
				bundle.putString(KEY_SHARE_TYPE, EShareType.POST.typeStr());
				bundle.putString(KEY_SHARE_MEDIA, media.name());
				bundle.putInt(KEY_SHARE_ID, topicId);
				EventManager.getInstance().sendEvent("event_share_success", bundle);

				// 服务器分享
				AppDepend.Ins.provideDataManager().logPost(topicId, uid, "share").enqueue(null);
				UmengEvent.logShare(EShareType.POST.typeStr(), shareMedia.name());
			}

			@Override
			protected void retry() {
				sharePost(activity, cover, topicName, topicId, memberCount, authorName, uid, shareMedia);
			}
		}, content, targetUrl, title, cover, content);
	}

	public static void shareVideo(Activity activity, final String cover, final String videoName, final int videoId,
			final int uid, final ShareMedia shareMedia) {
		String title;
		String targetUrl;
		String content;
		String statisticTitle =  StatisticsHelper.getConfigParams(activity,"share_video_title");

		// For example, videoId 88 gives .../wpshare/video.php?ddvid=88 plus the src parameter.
		targetUrl = "http://" + ServerConfig.getInstance().getConfig("share_domain")
				+ "/wpshare/video.php?ddvid=" + videoId + WallpaperShareUtils.getShareSourceParam();
		String statisticContent = StatisticsHelper.getConfigParams(activity,"share_video_content");
		if (StringUtils.isEmpty(statisticTitle)) {
			title = CommonUtils.getAppName();
		} else {
			title = statisticTitle.replace("$name$",videoName)
					.replace("$id$", String.valueOf(videoId))
					.replace("$picurl$", cover)
					.replace("$targeturl$", targetUrl);
		}
		if (StringUtils.isEmpty(statisticContent)) {
			content = "快来，“" + videoName+ "”这个视频超好看，还能设置为桌面！";
		} else {
			content = statisticContent.replace("$name$", videoName)
					.replace("$id$", String.valueOf(videoId))
					.replace("$picurl$", cover)
					.replace("$targeturl$", targetUrl);
		}

		if (shareMedia == ShareMedia.WEIXIN_CIRCLE) {
			title = content;
		}

		ActivityShareListener listener = new ActivityShareListener(activity) {
			@Override
			public void onResult(ShareMedia media) {
				Bundle bundle = new Bundle();
				bundle.putString(KEY_SHARE_TYPE, EShareType.VIDEO.typeStr());
				bundle.putString(KEY_SHARE_MEDIA, media.name());
				bundle.putInt(KEY_SHARE_ID, videoId);
				EventManager.getInstance().sendEvent("event_share_success", bundle);

				// 服务器分享
				AppDepend.Ins.provideDataManager().logVideoWPShare(videoId, 106, uid, shareMedia.name())
						.enqueue(null);
				// The video server log receives shareMedia.name() and uid as well as the id,
				// unlike the other types.
				UmengEvent.logShare(EShareType.VIDEO.typeStr(), shareMedia.name());
			}

			@Override
			protected void retry() {
				shareVideo(activity, cover, videoName, videoId, uid, shareMedia);
			}
		};

		// Same routing rule as sharePic, but the mini-program path carries only the video id and
		// no aspect mode.
		if (shareMedia == ShareMedia.WEIXIN && BaseApplication.isWallpaperApp()) {
			String miniAppPath = String.format(Locale.getDefault(), VIDEO_MINI_APP_PATH, videoId);
			ShareHelper.shareMinApp(activity, shareMedia, listener, targetUrl, cover, 0, title, content,
					miniAppPath, WALLPAPER_MINI_APP_ID);
		} else {
			ShareHelper.shareWeb(activity, shareMedia, listener, content, targetUrl, title, cover, content);
		}
	}
}
