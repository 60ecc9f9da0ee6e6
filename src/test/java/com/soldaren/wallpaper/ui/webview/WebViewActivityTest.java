package com.soldaren.wallpaper.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.original.OriginApplyActivity;
import com.soldaren.wallpaper.ui.original.OriginApplyH5Activity;
import com.soldaren.wallpaper.ui.setting.SettingsActivity;
import com.soldaren.wallpaper.video.WallpaperTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Web pages: WebViewActivity.start opens the screen, which loads the address in its WebView under
 * the given title.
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
