/*
 * Sets up the process-wide state that the rest of the app reads through static getters: the
 * application context, a main-thread handler and thread id, a string-keyed parameter map, and the
 * ringtone config. onCreate runs init with a default config and registers a receiver that triggers
 * exitApp. exitApp shuts down in stages queued through MessageManager: it warns observers, marks
 * the app as exiting, releases modules, and finally kills the process. The image loader is
 * configured separately, on the first call to initImageCache.
 */
package com.soldaren;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Process;

import androidx.annotation.NonNull;

import com.melnodex.componentbase.ringtone.IRingtoneComponent;
import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.RingtoneAppConfig;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IAppObserver;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.SharedPref;

import java.util.HashMap;

public class App extends BaseApplication implements IRingtoneComponent {
    public static final boolean DEBUG = false;
    private static Context appContext = null;
    /**
     * Both values are captured when the class is initialized, so they describe whichever thread
     * first loads App; the no-argument Handler binds to that thread's Looper.
     */
    private static long mainThreadId = Thread.currentThread().getId();
    private static Handler mainThreadHandler = new Handler();
    /**
     * Set once by the first exitApp call so that later calls return at once; it is never reset,
     * because the process is expected to die.
     */
    private static boolean exitRequested = false;
    /**
     * Volatile because it is written from a MessageManager async runner and may be read from other
     * threads through isExiting.
     */
    private static volatile boolean exiting = false;
    public static final boolean SERVICE_IS_READY = true;
    private static final String tag = App.class.getSimpleName();

    private ExitReceiver exitReceiver;
    private static HashMap<String, Object> paraMap;
    private static boolean imageCacheInitialized = false;

    private static RingtoneAppConfig config;

    public static Context getContext() {
        return appContext;
    }

    public static Application getInstance() {
        return (Application) appContext;
    }

    public static Handler getMainHandler() {
        return mainThreadHandler;
    }

    public static long getMainThreadID() {
        return mainThreadId;
    }

    public static boolean isExiting() {
        return exiting;
    }

    /**
     * Each step is queued inside the previous step's runner, so the steps run in a fixed order
     * behind any work already queued: observers are told synchronously, then exiting becomes true,
     * then messages are silenced and modules released, then the delayed teardown runs.
     */
    public static void exitApp() {
        if (exitRequested) {
            return;
        }
        exitRequested = true;
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
            @Override
            public void call() {
                try {
                    // A throw from an observer is swallowed so that it cannot stop the shutdown.
                    ob.IAppObserver_PrepareExitApp();
                } catch (Throwable throwable) {
                }
            }
        });

        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                exiting = true;
                MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        // Silencing comes before ModMgr.releaseAll so that modules being released
                        // do not fire further notifications.
                        MessageManager.getInstance().silence();
                        try {
                            ModMgr.releaseAll();
                        } catch (Throwable e) {
                        }
                        // The 500 passed here delays the final teardown behind the release step;
                        // after killProcess, System.exit is a last resort if the process is still
                        // alive.
                        MessageManager.getInstance().asyncRun(500, new MessageManager.Runner() {
                            @Override
                            public void call() {
                                DDThreadPool.destroy();
                                StatisticsHelper.onKillProcess(App.getContext());
                                Process.killProcess(Process.myPid());
                                System.exit(0);
                            }
                        });
                    }
                });
            }
        });
    }

    public static void setPara(String name, Object value) {
        // paraMap is created in init, so this requires init to have run.
        paraMap.put(name, value);
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value.
     */
    public static Object getPara(String name) {
        if (paraMap.containsKey(name)) {
            return paraMap.get(name);
        }
        return null;
    }

    public static void initImageCache() {
        //图片缓存
        if (imageCacheInitialized) {
            return;
        }
        // The flag is set before the loader is built, so a second call returns early even if
        // configuration throws.
        imageCacheInitialized = true;

        // NORM_PRIORITY is 5, so loader threads run at priority 3. LIFO means the most recently
        // requested images load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init(this, ConfigFactory.buildDefaultConfig());
        // As the process's own Application (the standalone ringtone app) it exits on the
        // "com.soldaren.ringtone.exitapp" broadcast; onTerminate unregisters the receiver.
        exitReceiver = new ExitReceiver();
        IntentFilter exitFilter = new IntentFilter("com.soldaren.ringtone.exitapp");
        // RECEIVER_NOT_EXPORTED exists only from API 33 and keeps broadcasts sent by other apps
        // from reaching the receiver; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(exitReceiver, exitFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(exitReceiver, exitFilter);
        }
    }

    /**
     * Falls back to a default config if init has not run yet; a later init replaces it.
     */
    @NonNull
    public static RingtoneAppConfig getConfig() {
        if (config == null) {
            config = ConfigFactory.buildDefaultConfig();
        }
        return config;
    }

    @Override
    public void init(Application application, RingtoneAppConfig config) {

        DDLog.d(tag, "\n\r\n\r");
        DDLog.d(tag, "App Class is created!, ThreadID = " + Thread.currentThread().getId());
        // config and appContext are static, so this instance call overwrites the values that every
        // static getter returns.
        this.config = config;

        this.appContext = application;
        // Runs right after appContext is set, so code reached through RingtoneComponent can
        // already use App.getContext().
        RingtoneComponent.Ins.setService(new RingtoneServiceImpl());
        SharedPref.setContext(application);
        CommonUtils.setContext(application);
        CommonUtils.ServiceType serviceType = CommonUtils.ServiceType.none;
        try {
            // If getServiceType throws, serviceType stays at none.
            serviceType = CommonUtils.getServiceType();
        } catch (Exception e) {

        }
        FileUtils.setConext(application);

        // A fresh map is created on each init, which discards any parameters set before.
        this.paraMap = new HashMap<String, Object>();

        //读取服务器的配置
        ServerConfig.getInstance().loadServerConfig();

        DDLog.d(tag, "app version:" + CommonUtils.getVersion());
        DDLog.d(tag, "app install src:" + CommonUtils.getInstallSrc());
        DDLog.d(tag, "device info:" + CommonUtils.getDeviceName());
        DDLog.d(tag, "os version:" + CommonUtils.getAndroidVersion());
    }

    @Override
    public void onTerminate() {
        DDLog.d(tag, "App onTerminate.");
        unregisterReceiver(exitReceiver);

        super.onTerminate();
    }

    private static class ConfigFactory {
        static RingtoneAppConfig buildDefaultConfig() {
            return new RingtoneAppConfig.Builder().build();
        }
    }

    private class ExitReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again even though the filter allows only this action.
            if ("com.soldaren.ringtone.exitapp".equals(intent.getAction())) {
                exitApp();
            }
        }
    }
}
