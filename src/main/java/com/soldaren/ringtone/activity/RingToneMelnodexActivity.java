/*
 * Runs the app's main screen: three scenes (home, category, my ringtones) live in a SceneContainer
 * and are switched by bottom radio buttons, while one shared header shows or hides its buttons to
 * suit each scene. onCreate sets up helper singletons, counts launches in shared preferences,
 * builds the scenes, selects the home tab, attaches five observers, reads the launching intent and
 * binds PlayerService; onDestroy undoes these steps. Intent actions, background cache cleaning and
 * update checks reach the UI through messageHandler, which opens search, web pages, dialogs and
 * toasts. Between onStart and onStop a receiver offers to install an APK path sent by broadcast.
 */
package com.soldaren.ringtone.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.share.ShareHelper;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.FileProviderUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IAppObserver;
import com.soldaren.core.observers.IConfigObserver;
import com.soldaren.core.observers.IMakeRingObserver;
import com.soldaren.core.observers.ISceneObserver;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.adwall.WallAdView;
import com.soldaren.ui.category.CategoryScene;
import com.soldaren.ui.home.HomepageScene;
import com.soldaren.ui.makering.MakeRingActivity;
import com.soldaren.ui.mine.MyRingtoneScene;
import com.soldaren.ui.search.SearchActivity;
import com.soldaren.ui.settings.SettingMenu;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.SceneContainer;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.DownloadManager;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.PlayerServiceUtil;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.SetRingTone;
import com.soldaren.util.SharedPref;
import com.soldaren.util.UmengSocialUtils;
import com.soldaren.util.UpdateTask;
import com.soldaren.util.widget.MelnodexAlertDialog;
import com.soldaren.util.widget.KwToast;
import com.soldaren.util.widget.WebViewActivity;

import java.io.File;

//主界面Activity类
public class RingToneMelnodexActivity extends BaseFragmentActivity implements CategoryScene.ICategoryChangeListener {
	private final static String logTag = RingToneMelnodexActivity.class.getSimpleName();

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at the activity being
	 * destroyed, so an older instance finishing late does not wipe a newer one.
	 */
	private static RingToneMelnodexActivity instance = null;  // 主界面Activity的唯一实例
    private static final String otherShortcutCreateKey = "pred_other_shortcut_create";// 其他快捷方式创建 key
    /**
     * The key carries the install source from CommonUtils, so this flag and the two keys below are
     * stored separately for each install source value.
     */
    private static final String userClickAdKey = "user_click_ad:" + CommonUtils.getInstallSrc();// 点击广告 key
    private static final String clickWallpaperBtnKey = "pref_click_wallpaper_btn";// 点击wallpaper key
    /**
     * Incremented once per onCreate; updateRecordIcon reads it against a threshold of 3.
     */
    private static final String startTimeKey = "start_time:" + CommonUtils.getInstallSrc();// 启动次数 key
    private static final String userClickAdTimeKey = "user_click_ad_time:" + CommonUtils.getInstallSrc();// 点击广告时间 key
    /**
     * Static, so it outlives a single activity instance: checkUpdate does its work at most once
     * while the process lives, even if the activity is recreated.
     */
    private static boolean updateChecked = false;//标志更新

    // 界面组件
	private SceneContainer sceneContainer;
	private RadioButton homepageButton;
	private RadioButton myRingtoneButton;
	private RelativeLayout headerLayout;
    private RelativeLayout searchLayout;
	private TextView headerText;
	private ImageButton backButton;
	private ImageButton deleteButton;
	private ImageButton settingButton;
	private Drawable recordDrawable;
	private LinearLayout searchEntrance;
	private Button recordButton;
	private Button wallpaperButton;
	/**
	 * Written only by updateRecordIcon, and left as it was when the wall ad cannot be shown.
	 */
	private boolean adRedDot;//广告小红点

    // 界面场景
	private HomepageScene homepageScene;
	private CategoryScene categoryScene;
	private MyRingtoneScene myRingtoneScene;
	private WallAdView wallAdView; //墙面广告

	/**
	 * A new receiver is built in every onStart and unregistered in onStop, so registration always
	 * matches this field.
	 */
	private InstallApkReceiver installReceiver;
    // 播放服务
	private PlayerService playerService;

	/**
	 * Built by clearCache and cancelled when MSG_CACHE_CLEANED is handled.
	 */
	private ProgressDialog cacheProgressDialog;
	private boolean pendingFlag = false;
	/**
	 * Message codes for messageHandler; msg.obj carries a String for update, install, search, play
	 * and web view messages.
	 */
	private static final int MSG_SHOW_UPDATE = 1100;//标志-显示更新
	private static final int MSG_INSTALL_APK = 1101;//标志-安装APK
	private static final int MSG_UPDATE_FAIL = 1102;//标志-更新失败
	private static final int MSG_CACHE_CLEANED = 1130;//标志-清理完缓存
	private static final int MSG_SEARCH = 1131;//标志-搜索铃声
	private static final int MSG_PLAY = 1132;//标志-播放铃声
	private static final int MSG_WEBVIEW = 1133;//标志-加载网页
	/**
	 * Sent with a 200 ms delay at the end of onCreate.
	 */
	private static final int MSG_DELAYED_INIT = 1134;//延迟初始化

    /**
     * 头部枚举
     */
	public enum HEADER {
		HEADER_HOMEPAGE,
		HEADER_CATEGORY,
		HEADER_MY_RINGTONE,		// 我收藏的
		HEADER_MORE_OPTIONS,	// 更多
		HEADER_MELNODEX_FAMILY,
        HEADER_USER_FEEDBACK,
        HEADER_ABOUT_INFO,
        HEADER_SEARCH,
		HEADER_UMENG_AD
	}

    //单例模式，唯一入口
	public static RingToneMelnodexActivity getInstance() {
		return instance;
	}

    // 创建Activity
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: the layout must be set before any findViewById, initView must run
		// before homepageButton.performClick, and the scenes must exist before that click switches
		// to scene 0.
		DDLog.d(logTag, "RingToneMelnodexActivity:onCreate");
		super.onCreate(savedInstanceState);
		setTheme(R.style.StyledIndicators);//设置主题
        setContentView(R.layout.activity_main);
		instance = this;
		HttpRequest.checkNetwork();//检测网络
		UmengSocialUtils.getInstance(this);//友盟SDK初始化
		DownloadManager.getInstance(getApplicationContext());//下载器初始化
		SetRingTone.getInstance(getApplicationContext());//设置铃声初始化
        sceneContainer = findViewById(R.id.sceneGroup);//场景容器初始化
        // The container is set up before the scenes are built, so each scene's initScene can find
        // it; the launch counter below adds one per creation, so a first launch stores 1.
        sceneContainer.initFramework(this);//框架模式初始化
		//启动次数记录
		SharedPref.savePrefInt(this, startTimeKey, SharedPref.loadPrefInt(this, startTimeKey, 0) + 1);
		//初始化界面组件
		initView();
		// By this point initView has looked up every header view that the tab click handling
		// relies on.
		DDLog.d(logTag, "RingToneMelnodexActivity:onCreate 1");

		// 初始化场景
		homepageScene = new HomepageScene(this);//主页
		homepageScene.initScene();
		categoryScene = new CategoryScene(this);//分类
		categoryScene.initScene();
		myRingtoneScene = new MyRingtoneScene(this);//我收藏的
		myRingtoneScene.initScene();
		DDLog.d(logTag, "RingToneMelnodexActivity:onCreate 2");
        //设置音量via AudioManager.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// performClick on an unchecked RadioButton checks it and then runs its click handling,
		// which switches to scene 0 and sets up the home header state.
		homepageButton.performClick();//执行下主页点击
        //消息管理器-绑定通知对象
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CONFIG, configObserver);
		// These five registrations are matched one for one by detachMessage calls in onDestroy;
		// the set of IDs must stay the same in both places.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_VIP, vipObserver);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_APP, appObserver);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MAKE_RING, makeRingObserver);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
        //处理意图
		processIntent();
		// Binding is asynchronous: playerService stays null until onServiceConnected runs, which
		// is why code that uses it checks for null first.
		bindService(new Intent(this, PlayerService.class), playerConnection, Context.BIND_AUTO_CREATE);//绑定播放服务
		messageHandler.sendEmptyMessageDelayed(MSG_DELAYED_INIT, 200);//延迟初始化

		DDLog.d(logTag, "RingToneMelnodexActivity:onCreate:end");
	}

    //类分类改变监听
	@Override
	public void onCatetoryChange(String newCatetoryName) { }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results to ShareHelper so that share flows started from this activity receive
		// their outcome.
		ShareHelper.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

    // 销毁Activity
	@Override
	protected void onDestroy() {
		// Teardown order: observers are detached first so no callback reaches views of a dying
		// activity, then scenes and helpers are released, then playback is stopped before the
		// service is unbound.
		super.onDestroy();
		DDLog.d(logTag, "RingToneMelnodexActivity:onDestroy");
        // 注销消息管理器
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_VIP, vipObserver);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_APP, appObserver);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MAKE_RING, makeRingObserver);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CONFIG, configObserver);
        // 销毁每个场景
		if (homepageScene != null) homepageScene.destroy();
		if (categoryScene != null) categoryScene.destroy();
		if (myRingtoneScene != null) myRingtoneScene.destroy();
		if (wallAdView != null) wallAdView.destroy();
		// Release the Umeng SDK resources
		if (UmengSocialUtils.getInstance() != null) {
			UmengSocialUtils.getInstance().onDestroy();
		}
		// getInstance is passed the activity here, whereas onCreate passed the application
		// context.
		SetRingTone.getInstance(this).onDestroy();//设置铃声-销毁
        // Dropping all pending messages keeps the 1000 ms delayed search or web view messages from
        // opening screens after the activity is gone.
        if (messageHandler != null)
            messageHandler.removeCallbacksAndMessages(null);//清空在通知处理器
		if (this == instance)
            instance = null;//归零
		//停止播放器
		stopPlayer();
		unbindService(playerConnection);//解绑播放服务
		// Shuts down the shared thread pool that clearCache also uses.
		DDThreadPool.destroy();//销毁线程池
	}

    // 按键处理（返回键）
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Scene indices follow the switchTo calls: 0 home, 1 category, 2 my ringtones. While the
		// back button is visible, the event is consumed whatever the scene is, and only scene 1
		// acts on it. Scenes 2 and 3 may consume it themselves. Anything not consumed finishes the
		// activity with a slide-out animation and then still reaches super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backButton.isShown()) {
				if (sceneContainer.getCurrentScene() == 1) { // 分类场景
					categoryScene.onClickBackButton();
				}
				return true;
			} else if (sceneContainer.getCurrentScene() == 2) { // 我的铃声场景
				if (myRingtoneScene.onKeyDown(keyCode, event)) {
					return true;
				}
			} else if (sceneContainer.getCurrentScene() == 3) { // 墙面广告场景
                if (CommonUtils.canShowWallAd()) { // 判断可否显示墙面广告
                    if (wallAdView.onKeydown(keyCode, event)) {
                        return true;
                    }
                }
			}
            // 退出App
			finish();
			overridePendingTransition(0, R.anim.slide_left_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		DDLog.d(logTag, "RingToneMelnodexActivity:onNewIntent");
		super.onNewIntent(intent);
		// processIntent reads getIntent, so the new intent must be stored first; without this the
		// old launch intent would be processed again.
		setIntent(intent);
        // 处理意图
		processIntent();
	}

	@Override
	protected void onPause() {
		DDLog.d(logTag, "RingToneMelnodexActivity:onPause");
		super.onPause();
	}

    //按钮点击监听
	public void onRadioButtonClicked(View view) {
		// Acts only when the clicked button ends up checked. sceneInex starts at 0, so an
		// unmatched view id still notifies scene observers with 0. Example: tapping the category
		// button sets 1, creates the category scene if it is null, switches to 1, and sends
		// onSwitchTo(1).
		boolean checked = ((RadioButton)view).isChecked();
		int sceneInex = 0;
		// 处理按钮点击事件
		if (view.getId() == R.id.buttonHomepage) {
			if (checked) {
				sceneInex = 0;
				sceneContainer.switchTo(0);
				backButton.setVisibility(View.INVISIBLE);
				if (!CommonUtils.canShowWallPaper()) {
					wallpaperButton.setVisibility(View.INVISIBLE);
				}
				searchLayout.setVisibility(View.VISIBLE);
				headerText.setVisibility(View.INVISIBLE);
				settingButton.setVisibility(View.INVISIBLE);
				deleteButton.setVisibility(View.INVISIBLE);
				headerLayout.setVisibility(View.VISIBLE);
			}
		} else if (view.getId() == R.id.buttonCategory) {
			if (checked) {
				sceneInex = 1;
				if (categoryScene == null) {
					categoryScene = new CategoryScene(this);
					categoryScene.initScene();
				}
				sceneContainer.switchTo(1);
                // The category scene gets the back button, header text and search layout and
                // controls their visibility itself, which is why this branch leaves them alone.
                categoryScene.setViews(backButton, headerText, searchLayout);
                settingButton.setVisibility(View.INVISIBLE);
				deleteButton.setVisibility(View.INVISIBLE);
				if (!CommonUtils.canShowWallPaper()) {
					wallpaperButton.setVisibility(View.INVISIBLE);
				}
				headerLayout.setVisibility(View.VISIBLE);
			}
		} else if (view.getId() == R.id.buttonMyRingtone) {
			if (checked) {
				sceneInex = 2;
				if (myRingtoneScene == null) {
					myRingtoneScene = new MyRingtoneScene(this);
					myRingtoneScene.initScene();
				}
				sceneContainer.switchTo(2);
				// The header text is set before the header is made visible, so the old scene's
				// title never shows.
				setHeaderText(HEADER.HEADER_MY_RINGTONE);
				backButton.setVisibility(View.INVISIBLE);
				settingButton.setVisibility(View.INVISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.INVISIBLE);
				headerText.setVisibility(View.VISIBLE);
				headerLayout.setVisibility(View.VISIBLE);
			}
		}
		// A final copy is needed because the anonymous Caller captures it; observers receive it
		// through asyncNotify rather than during this click.
		final int sceneIndex = sceneInex;
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_SCENE, new MessageManager.Caller<ISceneObserver>() {
			@Override
			public void call() {
				ob.onSwitchTo(sceneIndex);
			}
		});
	}

	@Override
	protected void onRestart() {
		DDLog.d(logTag, "RingToneMelnodexActivity:onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		DDLog.d(logTag, "RingToneMelnodexActivity:onResume");
		super.onResume();
		// The stored intent persists across resumes, so an "update_fail" extra equal to "yes"
		// shows the toast on every resume until a new intent replaces it.
		Intent intent = getIntent();
		if (intent != null) {
			String updateFail = intent.getStringExtra("update_fail");
			if (updateFail != null && updateFail.equals("yes")) {
				Toast.makeText(this, R.string.update_error, Toast.LENGTH_LONG).show();
			} else {
				intent.getStringExtra("down_finish");
			}
		}
	}

    // 启动Activity
 	@Override
 	protected void onStart() {
 		DDLog.d(logTag, "RingToneMelnodexActivity:onStart");
 		super.onStart();
 		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; registration here is
 		// paired with unregisterReceiver in onStop.
 		installReceiver = new InstallApkReceiver();
 		IntentFilter intentFilter = new IntentFilter();

 		intentFilter.addAction("install_apk_from_start_ad");
 		registerReceiver(installReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

 	}

	@Override
	protected void onStop() {
    	DDLog.d(logTag, "RingToneMelnodexActivity:onStop");
    	unregisterReceiver(installReceiver);
    	super.onStop();
	}

	/**
	 * Covers all nine HEADER values; it changes only the text, and visibility is left to the
	 * caller.
	 */
	public void setHeaderText(HEADER header) {
		switch (header) {
			case HEADER_HOMEPAGE:
				headerText.setText(R.string.homepage_header);
				break;
			case HEADER_CATEGORY:
				headerText.setText(R.string.category_header);
				break;
			case HEADER_MY_RINGTONE:
				headerText.setText(R.string.my_ringtone_header);
				break;
			case HEADER_MORE_OPTIONS:
				headerText.setText(R.string.more_options_header);
				break;
			case HEADER_USER_FEEDBACK:
				headerText.setText(R.string.user_feedback_header);
				break;
			case HEADER_ABOUT_INFO:
				headerText.setText(R.string.about_info_header);
				break;
			case HEADER_SEARCH:
                headerText.setText(R.string.search_header);
                break;
			case HEADER_UMENG_AD:
				headerText.setText(R.string.umeng_ad_header);
				break;
            case HEADER_MELNODEX_FAMILY:
                headerText.setText(R.string.melnodex_family_header);
                break;
		}
	}

	//初始化UI
	private void initView() {
		// searchLayout must be found before the record, wallpaper and search entrance views,
		// because those are looked up inside it.
		headerLayout = findViewById(R.id.header);
        searchLayout = findViewById(R.id.search_layout);
        homepageButton = findViewById(R.id.buttonHomepage);
		myRingtoneButton = findViewById(R.id.buttonMyRingtone);

		// The VIP icon needs both VIP status and login here; vipObserver later checks VIP status
		// alone.
		if (ModMgr.getUserInfoMgr().isVip() && ModMgr.getUserInfoMgr().isLogin()) {
			myRingtoneButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_navi_myring_vip), null, null);
		}

		headerText = findViewById(R.id.header_text);
		backButton = findViewById(R.id.backButton);
		settingButton = findViewById(R.id.startSettingButton);
		settingButton.setOnClickListener(settingClickListener);

		deleteButton = findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(deleteClickListener);
		recordButton = searchLayout.findViewById(R.id.btn_record);
		recordButton.setOnClickListener(recordClickListener);
		wallpaperButton = searchLayout.findViewById(R.id.wallpaperButton);
		// The wallpaper button shares backClickListener, so tapping it finishes this activity.
		wallpaperButton.setOnClickListener(backClickListener);
		// A stored value of exactly 1 switches the wallpaper button to its alternate drawable; any
		// other value, including the default 0, keeps the layout's drawable.
		int click_walpaper_btn = SharedPref.loadPrefInt(this, clickWallpaperBtnKey, 0);
		if (click_walpaper_btn == 1) {
			wallpaperButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_header_wallpaper), null, null, null);
		}
		if (!CommonUtils.canShowWallPaper()) {
			wallpaperButton.setVisibility(View.INVISIBLE);
		}
		searchEntrance = searchLayout.findViewById(R.id.search_entrance);
		searchEntrance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RingToneMelnodexActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
	}

	//处理通过意图传递过来的信息
	private void processIntent() {
		// Dispatches on the string extra "action", matched ignoring case. search and play need a
		// non-null "para"; webview posts its para even when it is null. ad and update are accepted
		// with no work, and other values are logged. Every screen change goes through
		// messageHandler after 1000 ms. Example: action "Search" with para "rain" leads to
		// MSG_SEARCH, and handleMessage then opens SearchActivity with key "rain".
		MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
			@Override
			public void call() {
				Intent intent = getIntent();
				if (intent == null) {
					return;
				}
				// 先尝试获取自定义的action字段。
				String action = intent.getStringExtra("action");
				DDLog.d(logTag, "action = " + action);
				if (action != null) {
					if (action.equalsIgnoreCase("search")) {
						final String keyword = intent.getStringExtra("para");
						DDLog.d(logTag, "push task: search, keyword = " + keyword);
						if (keyword != null) {
							new Thread() {
								public void run() {
									try {
										Message m = messageHandler.obtainMessage(MSG_SEARCH, keyword);
										messageHandler.sendMessageDelayed(m, 1000);
									} catch (Exception e) {
									}
								}
							}.start();
						}
					} else if (action.equalsIgnoreCase("play")) {
						final String keyword = intent.getStringExtra("para");
						DDLog.d(logTag, "push task: play, keyword = " + keyword);
						if (keyword != null) {
							// 延时1秒再播放
							new Thread() {
								public void run() {
									try {
										Message m = messageHandler.obtainMessage(MSG_PLAY, keyword);
										messageHandler.sendMessageDelayed(m, 1000);
									} catch (Exception e) {

									}
								}
							}.start();

						}
					} else if (action.equalsIgnoreCase("webview")) {
						// 延时1秒再打开页面
						final String para = intent.getStringExtra("para");
                        Message m = messageHandler.obtainMessage(MSG_WEBVIEW, para);
                        messageHandler.sendMessageDelayed(m, 1000);
					} else if (action.equalsIgnoreCase("ad") || action.equalsIgnoreCase("update")) {
                        // 无需处理
					} else {
						DDLog.e(logTag, "not support action");
					}
				} else {
					// 如果找不到自定义的action字段，就尝试获取快捷方式参数。
					int actionShortcut = intent.getIntExtra(CommonUtils.shortcut_action, -1);
					if (actionShortcut > 0) {
						if (actionShortcut == CommonUtils.shortcut_action_to_wallpaper) {
							DDLog.d(logTag, "click wallpaper shortcut");
                            StatisticsHelper.onEvent(getApplicationContext(), "CLICK_WALLPAPER_SHORTCUT");
                            RingToneMelnodexActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        }
					}
				}
			}
		});
	}

	//检测更新
	private void checkUpdate() {
		// The flag is set before the config is read, so a missing or older version still counts as
		// checked and is not retried in this process.
		if (!updateChecked) {
			updateChecked = true;
			String updateVersion = ServerConfig.getInstance().getConfig("update_version");
			DDLog.d(logTag, "onConfigListener: update version: " + updateVersion);
			DDLog.d(logTag, "onConfigListener: cur version: " + CommonUtils.getVersionName());
			// A dialog is queued only when the server's update_version compares greater than the
			// running version name and a non-empty update_url exists.
			if (updateVersion != null && StringUtils.compareVersion(updateVersion, CommonUtils.getVersionName()) > 0) {
				String url = ServerConfig.getInstance().getConfig("update_url");
				if (url != null && url.length() > 0) {
					Message m = messageHandler.obtainMessage(MSG_SHOW_UPDATE, url);
					DDLog.d(logTag, "onConfigListener: update url: " + url);
					messageHandler.sendMessage(m);
				}
			}
		}
	}

    //更新录制图标
	private void updateRecordIcon() {
		// Chooses the record button drawable and the red-dot flag. Once the user has clicked an
		// ad, the dot returns after more than 3 × 24 × 3600 × 1000 = 259200000 ms since the stored
		// click time. Before any ad click, the dot shows for the first three launches. On the
		// fourth launch the count is 4 > 3, so the plain icon is chosen and the ad-click flag is
		// stored as 1.
		if (CommonUtils.canShowWallAd()) { // 能显示墙面广告后
			if (SharedPref.loadPrefInt(this, userClickAdKey, 0) != 0) {  // 点过广告
				long record_ad_time = SharedPref.loadPrefLong(this, userClickAdTimeKey, 0);
				if (System.currentTimeMillis() - record_ad_time > 259200000L) { // 超过3天了
					recordDrawable = getResources().getDrawable(R.drawable.btn_navi_rec_emp);
					adRedDot = true;
				} else {
					recordDrawable = getResources().getDrawable(R.drawable.btn_navi_rec);
					adRedDot = false;
				}
			} else { // 没点过广告
				if (SharedPref.loadPrefInt(this, startTimeKey, 1) > 3) { // 超过了3次开机
					recordDrawable = getResources().getDrawable(R.drawable.btn_navi_rec);
					adRedDot = false;
					SharedPref.savePrefInt(this, userClickAdKey, 1);
				} else { // 没超过三次开机。
					recordDrawable = getResources().getDrawable(R.drawable.btn_navi_rec_emp);
					adRedDot = true;
				}
			}
		} else {
			recordDrawable = getResources().getDrawable(R.drawable.btn_navi_more);
		}
	}

	//显示更新对话框
	private void showUpdateDialog(final String url) {
		// The url argument only decides whether the dialog appears; the download on OK uses the
		// update_url read again from ServerConfig at click time.
		if (url != null && url.length() > 0) {
			new MelnodexAlertDialog.Builder(this).setTitle(R.string.update_hint).setMessage(R.string.has_update_hint)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					KwToast.show("新版本已开始下载");
					String url = ServerConfig.getInstance().getConfig("update_url");
					new UpdateTask(RingToneMelnodexActivity.this, url).execute();
				}
			})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
				.create().show();
		}
	}

    /**
     * 服务连接变化监听
     */
	private ServiceConnection playerConnection = new ServiceConnection() {
		// The service is stored both here and in PlayerServiceUtil, so stopPlayer and other code
		// can reach it without this field.
		@Override
		public void onServiceConnected(ComponentName name, IBinder iservice) {
			DDLog.d("ServiceConnection", "ServiceConnection: onServiceConnected.");
			PlayerService.MyBinder binder = (PlayerService.MyBinder) iservice;
            playerService = binder.getService();
            PlayerServiceUtil.getInstance().setService(playerService); // 加入到util类中。
			DDLog.d(logTag, "ServiceConnection: mPlayService = " + playerService);
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The stored service references are kept as they are when the connection drops.
			DDLog.d("ServiceConnection", "ServiceConnection: onServiceDisconnected.");
		}
	};

	//录制监听
	private View.OnClickListener recordClickListener = new View.OnClickListener() {
	    // Playback is stopped before opening the recording screen; FLAG_ACTIVITY_SINGLE_TOP reuses
	    // MakeRingActivity if it is already on top instead of stacking another.
	    @Override
			public void onClick(View v) {
				if (playerService != null) {
                    playerService.stop();
                }
				Intent intent = new Intent();
				intent.setClass(RingToneMelnodexActivity.this, MakeRingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
	};

	//返回监听
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opened from its own launcher entry, no wallpaper screen lies beneath: open the wallpaper app.
            if (isTaskRoot()) {
                // getLaunchIntentForPackage is given this app's own package name, so the launcher
                // entry is started before this activity finishes.
                startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
            }
            finish();
            overridePendingTransition(0, R.anim.slide_left_out);
        }
    };

	//删除监听
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The delete button becomes visible only in the my-ringtone branch of
			// onRadioButtonClicked, which creates this scene first.
			myRingtoneScene.onClickDeleteBtn();
		}
	};

	//设置监听
	private View.OnClickListener settingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			SettingMenu settingMenu = new SettingMenu(RingToneMelnodexActivity.this, false);
			settingMenu.showAsDropDown(headerLayout, 5, 5);
		}
	};

	//通知监听
	private IMakeRingObserver makeRingObserver = new IMakeRingObserver() {
        // Creates the scene if needed, selects the my-ringtone tab through performClick so the
        // header is updated as for a user tap, and then opens panel 2 of that scene.
        @Override
        public void lookUserRing() {
            if (myRingtoneScene == null) {
                myRingtoneScene = new MyRingtoneScene(RingToneMelnodexActivity.this);
                myRingtoneScene.initScene();
            }
            //switch to my ring scene
            myRingtoneButton.performClick();
            myRingtoneScene.switchPanel(2);
        }
    };

    //通知监听
	private IConfigObserver configObserver = new IConfigObserver() {
		@Override
		public void onConfigUpdateFinish(boolean updated) {
            // The update check runs only when the config actually changed.
            if (updated) {
                checkUpdate();
            }
		}
	};

    //通知监听
	private IUserCenterObserver userCenterObserver = new IUserCenterObserver() {
        @Override
        public void onLogin(int result, boolean isVip, String userName, String faceUrl) { }

        @Override
        public void onLogout(int result) { // 登出后，将会员图标变成普通用户的样子。
            myRingtoneButton.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    getResources().getDrawable(R.drawable.btn_navi_myring),
                    null,
                    null
            );
        }

        @Override
        public void onUserInfoUpdate(int result) {}
    };

    //通知监听
	private IVipObserver vipObserver = new IVipObserver() {
		@Override
		public void onStateChange() {
			// The icon follows isVip alone, regardless of login.
			if (ModMgr.getUserInfoMgr().isVip()) {
				myRingtoneButton.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(R.drawable.btn_navi_myring_vip),
						null,
						null
				);
			} else {
                myRingtoneButton.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        getResources().getDrawable(R.drawable.btn_navi_myring),
                        null,
                        null
                );
			}
		}
	};

    //通知监听
	private IAppObserver appObserver = new IAppObserver() {
		@Override
		public void IAppObserver_PrepareExitApp() {
            // Playback is stopped before finishing; onDestroy then calls stopPlayer again, which
            // does nothing more when the service is null.
            stopPlayer();
            finish();
		}
	};

    //停止播放器
	private void stopPlayer() {
		// Looks the service up through PlayerServiceUtil, so nothing happens before the binding
		// has connected.
		if (PlayerServiceUtil.getInstance().getService() != null) {
            PlayerServiceUtil.getInstance().getService().stop();
        }
	}

	//清理缓存
	public void clearCache() {
		// The non-cancelable spinner stays up until MSG_CACHE_CLEANED arrives; the clearing itself
		// runs on a DDThreadPool worker and reports back through the handler.
		cacheProgressDialog = new ProgressDialog(RingToneMelnodexActivity.this);
		cacheProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		cacheProgressDialog.setIndeterminate(true);
		cacheProgressDialog.setTitle("");
		cacheProgressDialog.setMessage(getResources().getString(R.string.cleaning_cache));
		cacheProgressDialog.setCancelable(false);
		cacheProgressDialog.show();
		DDThreadPool.runThread(new Runnable() {
			public void run() {
				DownloadManager.getInstance(getApplicationContext()).clearCacheInfo();
				messageHandler.sendEmptyMessage(MSG_CACHE_CLEANED);
			}
		});
	}

	//消息处理
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		// The no-argument Handler binds to the thread that creates it, and the field is
		// initialised while the activity is constructed on the main thread, so every case runs on
		// the UI thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INSTALL_APK: // install apk of using start ad
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// msg.obj must be a String holding a file path; FileProviderUtils puts that file
				// into the intent with the APK MIME type.
				File file = new File((String) msg.obj);
				FileProviderUtils.setIntentDataAndType(intent, "application/vnd.android.package-archive", file, true);
				startActivity(intent);
				break;
			case MSG_CACHE_CLEANED:
				if (cacheProgressDialog != null) {
                    cacheProgressDialog.cancel();
                }
				Toast.makeText(RingToneMelnodexActivity.this, R.string.clean_cache_suc, Toast.LENGTH_SHORT).show();
				break;
			case MSG_SHOW_UPDATE:
				// msg.obj is cast to String, so only String payloads may be sent with this code.
				String url = (String) msg.obj;
				showUpdateDialog(url);
				break;
			case MSG_UPDATE_FAIL:
				Toast.makeText(RingToneMelnodexActivity.this, R.string.down_update_apk_error, Toast.LENGTH_SHORT).show();
				break;
			case MSG_SEARCH:
				String keyword = (String) msg.obj;
				Intent intent2 = new Intent(RingToneMelnodexActivity.this, SearchActivity.class);
				intent2.putExtra("from", "push");
				intent2.putExtra("key", keyword);
				startActivity(intent2);
				break;
			case MSG_PLAY:
				break;
			case MSG_WEBVIEW:
				// para may be null when the webview action had no "para" extra; it is passed on to
				// WebViewActivity as the "url" extra either way.
				String para = (String)msg.obj;
				Intent intent3 = new Intent(RingToneMelnodexActivity.this, WebViewActivity.class);
				intent3.putExtra("url", para);
				DDLog.d(logTag, "url:" + para);
				startActivity(intent3);
				break;
			}
		}
	};

    /**
     * 安装apk广播接受者
     */
    private class InstallApkReceiver extends BroadcastReceiver {

    	@Override
    	public void onReceive(Context context, final Intent intent) {
    		DDLog.d(logTag, "receive broadcast");
            // 接收到安装apk的广播
    		if (intent.getAction().equals("install_apk_from_start_ad")) {
    			final String packagePath = intent.getStringExtra("PackagePath");
    			String packageName = intent.getStringExtra("PackageName");

    			if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(packagePath)) {
    				String text = getResources().getString(R.string.start_ad_down_apk_hint);
    				new MelnodexAlertDialog.Builder(RingToneMelnodexActivity.this)
                            .setTitle(R.string.hint)
                            .setMessage(packageName + text)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    CommonUtils.installPackage(packagePath);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
    			}
    		}
    	}
    }
}
