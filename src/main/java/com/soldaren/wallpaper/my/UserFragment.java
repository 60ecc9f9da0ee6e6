/*
 * Builds the personal-center page. It shows who is signed in, shows how many items the user's
 * live-wallpaper, image, album and selfie lists hold, and sends each row tap to its screen,
 * logging an analytics event for most of them. Account changes reach updateUserInfo through one
 * Observer that is registered with AccountManager in onCreateView and removed in onDestroyView.
 * List counts come from WallpaperListManager: bindListCounters sets three of them once and
 * attaches listeners for later changes, while onResume rereads all four sizes whenever the page
 * returns. onDestroyView detaches the observer and listeners and nulls the view fields, which is
 * why the callbacks test their views for null first.
 */
package com.soldaren.wallpaper.my;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.UserLoginActivity;
import com.soldaren.wallpaper.activity.WallpaperBaseFragment;
import com.soldaren.wallpaper.autochange.AutoChangeSettingsActivity;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.data.WallpaperListManager;
import com.soldaren.wallpaper.kernel.Logger;
import com.soldaren.wallpaper.local.LocalDataActivity;
import com.soldaren.wallpaper.utils.AccountManager;
import com.soldaren.wallpaper.utils.AppSettings;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.ConfigUtils;
import com.soldaren.wallpaper.utils.analytics.EventTracker;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * 个人中心的mainpage
 */

public class UserFragment extends WallpaperBaseFragment {
	private View rootView;
	private TextView promptTv;
	private ImageView headImage;
	private TextView nicknameTv;
	private TextView loginHintTv;
	/**
	 * Created once in the constructor so that the same instance given to addObserver can later be
	 * given to removeObserver.
	 */
	private Observer userObserver;
	private TextView liveWallpaperNumTv;
	private TextView imageNumTv;
	private TextView albumNumTv;
	private TextView selfieNumTv;
	/**
	 * The lists and their listeners are kept so onDestroyView can remove exactly the listeners
	 * bindListCounters added. A listener stays null when its list was null or empty at bind time,
	 * and onDestroyView then skips that pair.
	 */
	private MelnodexList liveWallpaperList;
	private MelnodexList imageList;
	private MelnodexList albumList;
	private IMelnodexListListener imageListListener;
	private IMelnodexListListener liveWallpaperListListener;
	private IMelnodexListListener albumListListener;

	public UserFragment() {
		userObserver = new UserDataObserver();
	}

	public static UserFragment newInstance() {
		Bundle bundle = new Bundle();
		UserFragment fragment = new UserFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.wallpaperdd_user_list_layout, container, false);

		promptTv = rootView.findViewById(R.id.wallpaperdd_user_detail_prompt_tv);

		headImage = rootView.findViewById(R.id.wallpaperdd_user_head);
		nicknameTv = rootView.findViewById(R.id.wallpaperdd_user_nickname_text);
		loginHintTv = rootView.findViewById(R.id.wallpaperdd_user_login_hint);
		liveWallpaperNumTv = rootView.findViewById(R.id.mylivewallpaper_num_tv);
		imageNumTv = rootView.findViewById(R.id.myimage_num_tv);
		albumNumTv = rootView.findViewById(R.id.myalbum_num_tv);
		selfieNumTv = rootView.findViewById(R.id.myselfie_num_tv);
		View localVideo = rootView.findViewById(R.id.localvideo_button_container);
		View settingsRl = rootView.findViewById(R.id.settings_rl);
		TextView liveWallpaperTitle = rootView.findViewById(R.id.mylivewallpaper_tv);
		// The settings row is hidden when AppSettings has no value for this key, though its click
		// listener is still attached below.
		if (AppSettings.getInstance().getString("baidu_feeds_url") == null) {
			settingsRl.setVisibility(View.GONE);
		}
		// Only a result of 0 from ConfigUtils.getInt (called with 3 as its second argument) hides
		// the local-video button and uses the first title; any other result shows the button with
		// the second title.
		if (ConfigUtils.getInt(AppSettings.getInstance().getString("vwp_setting"), 3) == 0) {
			localVideo.setVisibility(View.GONE);
			liveWallpaperTitle.setText("我的视频");
		} else {
			localVideo.setVisibility(View.VISIBLE);
			liveWallpaperTitle.setText("视频桌面");
		}
		// Runs after every count TextView is found, because bindListCounters writes into them
		// straight away.
		bindListCounters();

		updateUserInfo();

		rootView.findViewById(R.id.wallpaperdd_user_login_panel).setOnClickListener(new LoginClickListener());
		rootView.findViewById(R.id.wallpaperdd_user_select_local_button).setOnClickListener(new LocalPicClickListener());
		rootView.findViewById(R.id.wallpaperdd_localvideo_button).setOnClickListener(new
				LocalVideoClickListener());
		rootView.findViewById(R.id.wallpaperdd_user_auto_change_button).setOnClickListener(new AutoChangeClickListener());
		rootView.findViewById(R.id.wallpaperdd_user_music_album_button).setOnClickListener(new
				MusicAlbumClickListener());
		rootView.findViewById(R.id.mylivewallpaper_rl).setOnClickListener(new LiveWallpaperClickListener());
		rootView.findViewById(R.id.myimage_rl).setOnClickListener(new MyImageClickListener());
		rootView.findViewById(R.id.myalbum_rl).setOnClickListener(new AlbumClickListener());
		rootView.findViewById(R.id.myselfie_rl).setOnClickListener(new SelfieClickListener());
		rootView.findViewById(R.id.settings_rl).setOnClickListener(new SettingsClickListener());
		// Registered only after all views exist, so any update it delivers finds non-null fields
		// in updateUserInfo.
		AccountManager.getInstance().addObserver(userObserver);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// 更新 图片/套图/自拍列表数目
		int myImageCount;
		// A count is shown only when positive: a size of 5 gives "5", and a size of 0 gives an
		// empty label rather than "0". The selfie count is refreshed only here, since
		// bindListCounters attaches no selfie listener.
		myImageCount = WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST).getListSize();
		imageNumTv.setText(myImageCount > 0 ? String.valueOf(myImageCount) : "");

		int myAlbumCount;
		myAlbumCount = WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_ALBUM_LIST).getListSize();
		albumNumTv.setText(myAlbumCount > 0 ? String.valueOf(myAlbumCount) : "");

		// 更新视频桌面个数
		int liveWallpaperCount;
		liveWallpaperCount = WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST).getListSize();
		liveWallpaperNumTv.setText(liveWallpaperCount > 0 ? String.valueOf(liveWallpaperCount) : "");

		int selfieCount;
		selfieCount = WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_SELFIE_LIST).getListSize();
		selfieNumTv.setText(selfieCount > 0 ? String.valueOf(selfieCount) : "");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The account observer and the list listeners are detached before the views are nulled, so
		// no callback is asked to redraw a released page.
		AccountManager.getInstance().removeObserver(userObserver);
		if (liveWallpaperList != null && liveWallpaperListListener != null) {
			liveWallpaperList.removeListener(liveWallpaperListListener);
		}
		if (imageList != null && imageListListener != null) {
			imageList.removeListener(imageListListener);
		}
		if (albumList != null && albumListListener != null) {
			albumList.removeListener(albumListListener);
		}
		if (rootView != null) {
			releaseView(rootView);
			rootView = null;
		}
		promptTv = null;
		headImage = null;
		nicknameTv = null;
		loginHintTv = null;
		liveWallpaperNumTv = null;
		imageNumTv = null;
		albumNumTv = null;
		selfieNumTv = null;
		System.gc();
	}

	private void updateUserInfo() {
		// Returns quietly when called before onCreateView has set the views or after onDestroyView
		// has cleared them.
		if (headImage == null || nicknameTv == null || loginHintTv == null || promptTv == null) {
			return;
		}
		if (AccountManager.getInstance().isLogin()) {
			// If the account reports a login but has no user data, the panel is left as it was.
			UserData userInfo = AccountManager.getInstance().getUserData();
			if (userInfo != null) {
				// 设置默认头像（登录用户来自不同网站）（如果不能读取到用户头像）
				if (userInfo.getFrom().equalsIgnoreCase("qq")) {
					headImage.setImageResource(R.drawable.wallpaperdd_qq_normal);
				} else if (userInfo.getFrom().equalsIgnoreCase("wx")) {
					headImage.setImageResource(R.drawable.wallpaperdd_weixin_normal);
				}

				// Universal Image Loader fetches the picture from userInfo.getPic() in the
				// background and replaces the placeholder on success.
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(userInfo.getPic(), headImage);
				nicknameTv.setText(userInfo.getName());
				loginHintTv.setText("已登录");
				promptTv.setVisibility(View.VISIBLE);
			}
		} else {
			// The logged-out branch resets every field, including hiding the prompt, so a logout
			// after a login leaves no stale user details.
			headImage.setImageResource(R.drawable.wallpaperdd_default_user_icon);
			nicknameTv.setText("点击登录");
			loginHintTv.setText("登录后可以云端收藏美图哦");
			promptTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the starting count for the live-wallpaper, image and album lists and subscribes to
	 * later changes. A list that is null or empty here gets neither a count nor a listener, so its
	 * label changes again only in onResume.
	 */
	private void bindListCounters() {
		liveWallpaperList = WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST);
		if ((liveWallpaperList != null) && (liveWallpaperList.getListSize() > 0)) {
			liveWallpaperNumTv.setText(ConfigUtils.formatCount(liveWallpaperList.getListSize(), ""));
			liveWallpaperList.addListener(liveWallpaperListListener = new IMelnodexListListener() {
				@Override
				public void onListUpdate(MelnodexList list, int errcode) {
					// The TextView is null once onDestroyView has run, in case the list calls back
					// before its listener is removed.
					if (liveWallpaperNumTv != null) {
						// An update that empties the list clears the label instead of showing
						// zero, matching onResume.
						if (list.getListSize() == 0) {
							liveWallpaperNumTv.setText("");
						} else {
							liveWallpaperNumTv.setText(ConfigUtils.formatCount(list.getListSize(), ""));
						}
					}
				}
			});
		}

		imageList = WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
		if ((imageList != null) && (imageList.getListSize() > 0)) {
			imageNumTv.setText(ConfigUtils.formatCount(imageList.getListSize(), ""));
			imageList.addListener(imageListListener = new IMelnodexListListener() {
				@Override
				public void onListUpdate(MelnodexList list, int errcode) {
					if (imageNumTv != null) {
						if (list.getListSize() == 0) {
							imageNumTv.setText("");
						} else {
							imageNumTv.setText(ConfigUtils.formatCount(list.getListSize(), ""));
						}
					}
				}
			});
		}

		albumList = WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_ALBUM_LIST);
		if ((albumList != null) && (albumList.getListSize() > 0)) {
			albumNumTv.setText(ConfigUtils.formatCount(albumList.getListSize(), ""));
			albumList.addListener(albumListListener = new IMelnodexListListener() {
				@Override
				public void onListUpdate(MelnodexList list, int errcode) {
					if (albumNumTv != null) {
						if (list.getListSize() == 0) {
							albumNumTv.setText("");
						} else {
							albumNumTv.setText(ConfigUtils.formatCount(list.getListSize(), ""));
						}
					}
				}
			});
		}
	}

	/**
	 * Forwards AccountManager's java.util.Observable notifications to updateUserInfo and ignores
	 * the notification argument.
	 */
	private class UserDataObserver implements Observer {
		@Override
		public void update(Observable o, Object arg) {
			updateUserInfo();
		}
	}

	private class LoginClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (context != null) {
				// 判断用户是否已经登录
				if (AccountManager.getInstance().isLogin()) {
					// 打开用户详情页面
					UserDetailActivity.start(context, AccountManager.getInstance().getUserData());
				} else {
					// 打开登录界面
					UserLoginActivity.start(context);
				}
			}
		}
	}

	private class LocalPicClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Unlike the other listeners, this one catches any exception from tracking or from
			// starting the activity and only logs its message.
			try {
				EventTracker.onEventSimple(context, "EVENT_CLICK_LOCAL_PIC");
				// The 0 and 253 arguments go to LocalDataActivity unchanged; the local-video
				// button below passes 254 in place of 253.
				LocalDataActivity.start(context, 0, 253);
			} catch (Exception e) {
				Logger.error(tag, "OnOpenLocalPicClickListener：" + e.getMessage());
			}
		}
	}

	private class LocalVideoClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			EventTracker.onEventSimple(context, "EVENT_CLICK_LOCAL_VIDEO");
			LocalDataActivity.start(context, 0, 254);
		}
	}

	private class AutoChangeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, AutoChangeSettingsActivity.class);
			startActivity(intent);
		}
	}

	private class MusicAlbumClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			AppUtils.openMusicAlbum(context);
		}
	}

	private class LiveWallpaperClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each list-row listener logs USER_LIST_CLICK with a fixed "name" label for its row
			// before opening that row's screen.
			HashMap<String, String> params = new HashMap<>();
			params.put("name", "视频桌面");
			EventTracker.onEvent(context, "USER_LIST_CLICK", params);

			MyLiveWallpaperActivity.start(context);
		}
	}

	private class MyImageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			HashMap<String, String> params = new HashMap<>();
			params.put("name", "我的图片");
			EventTracker.onEvent(context, "USER_LIST_CLICK", params);

			MyImageActivity.start(context);
		}
	}

	private class AlbumClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			HashMap<String, String> params = new HashMap<>();
			params.put("name", "我的套图");
			EventTracker.onEvent(context, "USER_LIST_CLICK", params);

			UserAlbumActivity.start(context);
		}
	}

	private class SelfieClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			HashMap<String, String> params = new HashMap<>();
			params.put("name", "我的自拍");
			EventTracker.onEvent(context, "USER_LIST_CLICK", params);

			UserSelfieActivity.start(context);
		}
	}

	private class SettingsClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			HashMap<String, String> params = new HashMap<>();
			params.put("name", "设置");
			EventTracker.onEvent(context, "USER_LIST_CLICK", params);

			SettingsActivity.start(context);
		}
	}
}
