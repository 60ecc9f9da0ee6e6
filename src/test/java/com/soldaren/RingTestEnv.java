package com.soldaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.IDDListFragmentConfig;
import com.melnodex.componentbase.ringtone.config.RingtoneAppConfig;
import com.soldaren.common.BaseApplication;
import com.soldaren.stubserver.RingServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

/**
 * What the ringtone tests share: the ringtone servers' stand-in on 127.0.0.1 with the app pointed
 * at it, a device on Wi-Fi, and the ringtone module started as the wallpaper Application starts it
 * (RingtoneComponent.Ins.init with the host's config; here a host with nobody logged in that offers
 * every carrier's 彩铃).
 */
final class RingTestEnv {
    private static RingServer server;

    private RingTestEnv() {
    }

    static RingServer install() throws Exception {
        if (server == null) {
            server = RingServer.start(0);
        }
        server.applyToApp();
        Application app = RuntimeEnvironment.getApplication();
        BaseApplication.commonInit(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.WRITE_SETTINGS");
        RingtoneComponent.Ins.init(app, new RingtoneAppConfig.Builder().config(new HostConfig(app)).build());
        return server;
    }

    /** The host app's side of the module, as the wallpaper app's MRingToneConfig plays it. */
    private static final class HostConfig implements IDDListFragmentConfig {
        private final Application app;

        HostConfig(Application app) {
            this.app = app;
        }

        @Override
        public String getRingHomePath() {
            return app.getFilesDir() + "/ringtone/";
        }

        @Override
        public void installRingToneApp() {
        }

        @Override
        public boolean isLogin() {
            return false;
        }

        @Override
        public String getLoginPhone() {
            return "";
        }

        @Override
        public boolean isShowCailing() {
            return true;
        }

        @Override
        public boolean isShowCMCailing() {
            return true;
        }

        @Override
        public boolean isShowCTCailing() {
            return true;
        }

        @Override
        public boolean isShowCUCailing() {
            return true;
        }

        @Override
        public void phoneLoginOrBind(Activity activity, String phone, OnPhoneLoginOrBindListener listener) {
            listener.onFailed();
        }

        @Override
        public void sendSmsCode(String phone, String type, OnSendSmsCodeListener listener) {
            listener.onSuccess();
        }
    }

    /** Runs the main looper (and real time, for the worker threads) until the condition holds. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
