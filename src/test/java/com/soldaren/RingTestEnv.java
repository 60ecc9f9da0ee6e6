package com.soldaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.soldaren.player.PlayerService;
import com.soldaren.stubserver.RingServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

/**
 * What the ringtone tests share: the ringtone servers' stand-in on 127.0.0.1 with the app pointed
 * at it and a device on Wi-Fi. The ringtone module is the one the wallpaper Application started
 * (RingtoneComponent with MRingToneConfig).
 */
public final class RingTestEnv {
    private static RingServer server;

    private RingTestEnv() {
    }

    static RingServer install() throws Exception {
        if (server == null) {
            server = RingServer.start(0);
        }
        server.applyToApp();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.WRITE_SETTINGS");
        return server;
    }

    /**
     * The host's part for the ringtone app's player: the system creates PlayerService when the app
     * binds it (RingToneMelnodexActivity does on creation), and ring files play for 3 seconds.
     */
    public static void hostPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent player = new Intent(app, PlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(player, player.getComponent(),
                Robolectric.buildService(PlayerService.class, player).create().get().onBind(player));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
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
