package com.soldaren.wallpaper.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.stubserver.StubServer;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the account tests share: the server stand-in with fresh data, a device on Wi-Fi, a login. */
public final class AccountTestEnv {
    private AccountTestEnv() {
    }

    public static StubServer install() throws Exception {
        StubServer server = StubServer.shared();
        server.store().reset();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return server;
    }

    /** Runs the main looper (and real time, for the network threads) until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** The text of the last toast shown (the app's toasts carry their own text view). */
    public static String lastToast() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        TextView text = view == null ? null : view.findViewById(com.soldaren.common.R.id.text_tv);
        return text != null && text.length() > 0 ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Signs in with a phone number through the program's phone login, as UserLoginActivity does. */
    public static void login(String phone) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] done = {false};
        WallpaperLoginUtils.getInstance().phoneLogin(activity, phone, new WallpaperLoginUtils.OnLoginListener() {
            @Override
            protected void onLoginSuccess() {
                done[0] = true;
            }
        });
        assertTrue("logged in as " + phone, waitFor(() -> done[0]));
    }
}
