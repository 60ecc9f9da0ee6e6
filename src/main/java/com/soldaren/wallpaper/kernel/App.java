package com.soldaren.wallpaper.kernel;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.liulishuo.filedownloader.FileDownloader;
import com.melnodex.componentbase.chat.ChatComponent;
import com.melnodex.componentbase.chat.config.ChatAppConfig;
import com.melnodex.componentbase.lockscreen.LockScreenComponent;
import com.melnodex.componentbase.lockscreen.config.LockScreenAppConfig;
import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.RingtoneAppConfig;
import com.melnodex.componentbase.slidevideo.SlideVideoComponent;
import com.melnodex.componentbase.slidevideo.config.SlideVideoAppConfig;
import com.melnodex.componentbase.template.VideoTemplateComponent;
import com.melnodex.componentbase.template.config.AppConfig;
import com.soldaren.common.net.cache.HttpCache;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.config.ConfigManager;
import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.skin.SkinManager;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.core.permissioncompat.PermissionCompat;
import com.soldaren.wallpaper.ad.AdManager;
import com.soldaren.wallpaper.ad.interstitial.ForegroundInterstitialAd;
import com.soldaren.wallpaper.data.DataManager;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.data.sp.AppPreferencesHelper;
import com.soldaren.wallpaper.data.sp.PreferencesHelper;
import com.soldaren.common.download.DownloadManager;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.wallpaper.data.db.GreenDaoManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.moudle.ChatConfig;
import com.soldaren.wallpaper.kernel.moudle.MLockScreenConfig;
import com.soldaren.wallpaper.kernel.moudle.MRingToneConfig;
import com.soldaren.wallpaper.kernel.moudle.SlideVideoConfig;
import com.soldaren.wallpaper.kernel.moudle.VideoTemplateConfig;
import com.soldaren.wallpaper.kernel.moudle.YoukuVideoConfig;
import com.soldaren.wallpaper.manager.CircleFollowManager;
import com.soldaren.wallpaper.manager.FollowManager;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.utils.push.DDPushManager;

import java.lang.ref.WeakReference;

/**
 * 壁纸多多的 Application.
 *
 * Starts the shared code (both base copies), the data layer and the modules at process start. The
 * third-party SDKs (statistics, share, ads, push) start only once the user has agreed to the
 * privacy terms: at once when the consent is already stored, otherwise when SplashActivity calls
 * {@link #onAgreePrivacy()}. It also follows the activities to know the current one, when the app
 * goes to the background and comes back, and how long it is used.
 */
public class App extends BaseApplication {
    private static final String TAG = "App";

    /** 列表图片加载中的占位图 */
    public static Drawable mLoadingDrawable = new ColorDrawable(0xFFEEEEEE);
    /** 详情页图片加载中的占位图 */
    private static Drawable mLoadingDetailDrawable = null;

    /** 开始在前台的时间，0 表示在后台 */
    private static long sForegroundStartTime = 0;
    /** 处于 started 状态的 Activity 数目，0 表示应用在后台 */
    private int startedActivityCount = 0;
    /** 是否已经到过前台，用来区分冷启动和热启动 */
    private boolean hasBeenForeground = false;
    private boolean thirdPartyInited = false;
    /** 数据层 (AppDepend) 的 SharedPreferences 文件名 */
    private static final String PREFS_NAME = "wallpaper.soldaren.com";
    private PreferencesHelper earlyPreferences;

    public static Drawable getLoadingDetailDrawable() {
        if (mLoadingDetailDrawable == null) {
            mLoadingDetailDrawable = new ColorDrawable(Color.BLACK);
        }
        return mLoadingDetailDrawable;
    }

    /**
     * 图片之间的间距
     */
    public static int getImgSpacing() {
        return CommonUtils.dip2px(2);
    }

    /**
     * 图片列表中每张图片的宽度: 两列, 中间一个间距
     */
    public static int getImgWidth() {
        return (ScreenUtils.getScreenWidth() - getImgSpacing()) / 2;
    }

    /**
     * 图片列表中每张图片的高度: 方形显示时与宽度相同, 否则按竖屏壁纸 16:9 的比例
     */
    public static int getImgHeight() {
        if ("square".equalsIgnoreCase(ServerConfig.getString(ServerConfig.LIST_ITEM_IMAGESIZE, ServerConfig.mDefaultListItemSize))) {
            return getImgWidth();
        }
        return getImgWidth() * 16 / 9;
    }

    /**
     * 把上次记录以来在前台的时间加到总使用时长里. 在后台时不计时.
     */
    public static synchronized void totalUseDuration() {
        if (sForegroundStartTime <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        long duration = now - sForegroundStartTime;
        sForegroundStartTime = now;
        if (duration > 0) {
            DataManager dataManager = AppDepend.Ins.provideDataManager();
            dataManager.setTotalUseDuration(dataManager.getTotalUseDuration() + duration);
        }
    }

    @Override
    public boolean isAgreePrivacy() {
        if (AppDepend.Ins.provideContext() == null) {
            // AppDepend 的静态字段(用户ID)在它初始化完成前就会问是否已同意, 这时直接读数据层的存储
            if (earlyPreferences == null) {
                earlyPreferences = new AppPreferencesHelper(this, PREFS_NAME);
            }
            return earlyPreferences.isAgreeSplashPrivacy();
        }
        return AppDepend.Ins.provideDataManager().isAgreeSplashPrivacy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 旧的公共基类仍有很多地方在用, 它的上下文也要初始化
        BaseApplicatoin.commonInit(this);
        CommonUtils.setContext(this);
        registerActivityLifecycleCallbacks(new ActivityCallbacks());

        // 建好数据目录, 列表缓存放在外部缓存的 list 目录
        DirManager.getInstance().checkInternalDir();
        DirManager.getInstance().checkExternalDir();
        MelnodexCache.setDefaultCachePath(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.LIST));
        // 下载与图片缓存的目录
        DownloadManager.setDefaultCacheDir(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.CACHE));
        HttpCache.setCachePath(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.CACHE));
        GlideImageLoader.setImageCacheDir(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.IMAGE));
        // 来电秀、锁屏和批量设置用 FileDownloader 下载
        FileDownloader.setup(this);
        // 已购皮肤包解压的目录 (SkinUtils.getSkinPath 在其后接皮肤 id)
        SkinManager.getInstance().setSkinPath(getFilesDir().getPath() + "/skin/");

        AppDepend.Ins.init(this);
        // 收藏、本地视频、原创解锁的数据库
        GreenDaoManager.getInstance().init();
        recordAppStart();
        // 模块通过 ConfigManager 读取服务器配置
        ConfigManager.getInstance().init(ServerConfig.getInstance());
        PermissionCompat.getInstance().init(this);
        // 已登录时载入关注的用户和圈子
        FollowManager.getInstance().init();
        CircleFollowManager.getInstance().init();

        StatisticsHelper.preInit(this);
        initComponents();
        // 已登录时登录聊天
        if (WallpaperLoginUtils.getInstance().isLogin()) {
            WallpaperLoginUtils.getInstance().loginIM();
        }
        ImageLoaderUtils.initImageLoader(this);

        if (isAgreePrivacy()) {
            initThirdParty();
        }
    }

    /**
     * 用户同意隐私协议后由开屏页调用: 保存同意并初始化第三方 SDK
     */
    public void onAgreePrivacy() {
        AppDepend.Ins.provideDataManager().agreeSplashPrivacy();
        initThirdParty();
    }

    private void initComponents() {
        ChatComponent.Ins.init(this, new ChatAppConfig.Builder().config(new ChatConfig()).build());
        RingtoneComponent.Ins.init(this, new RingtoneAppConfig.Builder().config(new MRingToneConfig()).build());
        LockScreenComponent.Ins.init(this, new LockScreenAppConfig.Builder().config(new MLockScreenConfig()).build());
        SlideVideoComponent.Ins.init(this, new SlideVideoAppConfig.Builder().config(new SlideVideoConfig()).build());
        VideoTemplateComponent.Ins.init(this, new AppConfig.Builder().config(new VideoTemplateConfig()).build());
        new com.soldaren.youku.App().init(this, new YoukuVideoConfig());
    }

    /**
     * 统计、分享、广告、推送. 只初始化一次, 且要在同意隐私协议之后
     */
    private synchronized void initThirdParty() {
        if (thirdPartyInited) {
            return;
        }
        thirdPartyInited = true;

        // 某个 SDK 启动失败不能影响应用本身
        try {
            StatisticsHelper.init(this, AppDepend.TEST);
        } catch (Throwable t) {
            DDLog.e(TAG, "statistics init failed: " + t);
        }
        try {
            WallpaperShareUtils.initShare(this);
        } catch (Throwable t) {
            DDLog.e(TAG, "share init failed: " + t);
        }
        try {
            AdManager.getInstance().initAdSDK();
        } catch (Throwable t) {
            DDLog.e(TAG, "ad sdk init failed: " + t);
        }
        try {
            DDPushManager.Ins.init(this);
        } catch (Throwable t) {
            DDLog.e(TAG, "push init failed: " + t);
        }
    }

    /**
     * 记录本次启动: 启动次数、上次打开时间, 以及本版本和首个版本的首次打开信息
     */
    private void recordAppStart() {
        DataManager dataManager = AppDepend.Ins.provideDataManager();
        dataManager.openApp();
        dataManager.setAppStartCount(dataManager.getAppStartCount() + 1);

        long now = System.currentTimeMillis();
        int versionCode = CommonUtils.getVersionCode();
        if (dataManager.getFirstOpenAppVersion() == 0) {
            dataManager.setFirstOpenAppVersion(versionCode);
            dataManager.setFirstOpenAppTimeForAllVersion(now);
        }
        if (dataManager.getLastOpenAppVersion() != versionCode) {
            dataManager.setLastOpenAppVersion(versionCode);
            dataManager.setFirstOpenAppTimeForCurrentVersion(now);
        }
        if (dataManager.getCurVersionInstallTime() == 0) {
            // 以秒为单位, 与服务器时间 current_server_time 比较
            long installTime = now;
            try {
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                if (info.lastUpdateTime > 0) {
                    installTime = info.lastUpdateTime;
                }
            } catch (Exception e) {
                DDLog.e(TAG, "getPackageInfo: " + e.getMessage());
            }
            dataManager.setCurrentVersionInstallTime(installTime / 1000);
        }
    }

    private void onAppForeground(Activity activity) {
        sForegroundStartTime = System.currentTimeMillis();
        if (!hasBeenForeground) {
            hasBeenForeground = true;
            return;
        }
        // 热启动: 从后台回到前台
        long backgroundTime = AppDepend.Ins.provideDataManager().getAppGoBackgroundTime();
        HotLaunchHelper.hotLaunchSplashAd(activity);
        if (backgroundTime > 0) {
            ForegroundInterstitialAd.showAd(activity, (System.currentTimeMillis() - backgroundTime) / 1000);
        }
    }

    private void onAppBackground() {
        totalUseDuration();
        sForegroundStartTime = 0;
        AppDepend.Ins.provideDataManager().saveAppGoBackgroundTime();
    }

    private class ActivityCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mCurrentActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivityCount++;
            if (startedActivityCount == 1) {
                onAppForeground(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mCurrentActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedActivityCount > 0) {
                startedActivityCount--;
                if (startedActivityCount == 0) {
                    onAppBackground();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (mCurrentActivityRef != null && mCurrentActivityRef.get() == activity) {
                mCurrentActivityRef.clear();
                mCurrentActivityRef = null;
            }
        }
    }
}
