package com.soldaren.wallpaper.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.game.WebGameActivity;
import com.soldaren.wallpaper.ui.original.OriginApplyActivity;
import com.soldaren.wallpaper.ui.original.OriginApplyH5Activity;
import com.soldaren.wallpaper.ui.setting.SettingsActivity;
import com.soldaren.wallpaper.video.WallpaperTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Web pages: WebViewActivity.start opens the screen, which loads the address in its WebView under
 * the given title; a game page's script opens the share menu.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void startLoadsThePage() throws Exception {
        WallpaperTestEnv.install();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WebViewActivity.start(host, "http://127.0.0.1/help.html", "帮助", false);
        Intent next = shadowOf(host).getNextStartedActivity();

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        WebView webView = page.findViewById(R.id.webview_window);
        assertEquals("http://127.0.0.1/help.html", shadowOf(webView).getLastLoadedUrl());
        TextView title = page.findViewById(R.id.top_bar).findViewById(R.id.title_name_tv);
        assertEquals("帮助", title.getText().toString());
    }

    @Test
    public void pageOfAnotherSiteOpensNoAppPage() throws Exception {
        WallpaperTestEnv.install();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WebViewActivity.start(host, "http://pages.example/help.html", "帮助", false);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        WebView webView = page.findViewById(R.id.webview_window);
        // the screen loads a followed link itself
        followLinkAway(page, webView, () -> shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://other.example/"));
    }

    @Test
    public void originApplyPageOfAnotherSiteOpensNoAppPage() throws Exception {
        WallpaperTestEnv.install();
        for (Class<? extends Activity> screen : Arrays.asList(OriginApplyActivity.class, OriginApplyH5Activity.class)) {
            Activity page = Robolectric.buildActivity(screen).setup().get();
            WebView webView = page.findViewById(R.id.webview_wv);
            // the fragment leaves a followed link to its WebView, which loads it
            followLinkAway(page, webView, () -> webView.loadUrl("http://other.example/"));
        }
    }

    @Test
    public void gamePageSharesWhenItsScriptAsks() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebGameActivity.class).putExtra("url",
                "http://127.0.0.1/game.html").putExtra("name", "跳一跳").putExtra("id", 7).putExtra("pic_url", "http://127.0.0.1/game.png");
        WebGameActivity game = Robolectric.buildActivity(WebGameActivity.class, intent).setup().get();
        Throwable[] failed = new Throwable[1];
        // the page's script calls the bridge on a thread of the WebView's own
        Thread script = new Thread(() -> {
            try {
                WebGameActivity.getGameInterface(game).jsCallNative("{\"act\":\"share\",\"score\":\"10\"}");
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        script.start();
        script.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(failed[0]);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /**
     * The app's page opens the settings through register_js; after the user follows a link to
     * another site, the same call opens nothing.
     */
    private static void followLinkAway(Activity page, WebView webView, Runnable follow) {
        WebViewJsInterface bridge = (WebViewJsInterface) shadowOf(webView).getJavascriptInterface("register_js");
        bridge.jumpToPage("1004", "");
        assertEquals(SettingsActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        follow.run();
        shadowOf(Looper.getMainLooper()).idle();
        bridge.jumpToPage("1004", "");
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
