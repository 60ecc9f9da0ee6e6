/*
 * Hosts a web game in a WebView under a custom title bar, exposing a bridge object to page scripts
 * under the name melnodex. onCreate reads the game's url, name, id and picture url from the
 * intent, enables JavaScript and web storage, and loads the url. The page can then call
 * jsCallNative with a JSON command; "share" builds share text and shows a popup on the UI thread.
 * Play time runs from onResume to onPause and is reported as an analytics event, and the back key
 * asks for confirmation before leaving.
 */
package com.soldaren.wallpaper.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;


public class WebGameActivity extends Activity {
    private String gameUrl;
    private String gameName;
    private TextView titleView;
    private ProgressBar progressBar;
    private TextView loadingTextView;
    private ImageButton shareButton;
    /**
     * Read from the "id" extra; 0 means the extra was missing.
     */
    private int gameId;
    private String gamePicUrl;
    /**
     * Blocks a second share request while onJsCallShare is assembling one.
     */
    private boolean isSharing = false;
    private GameInterface gameInterface = new GameInterface();

    /**
     * Reset on each resume so onPause measures only the latest visible stretch.
     */
    private long playStartTime = 0;
    private long playEndTime = 0;

    public static ProgressBar getProgressBar(WebGameActivity activity) {
        return activity.progressBar;
    }

    public static TextView getLoadingTextView(WebGameActivity activity) {
        return activity.loadingTextView;
    }

    public static TextView getTitleView(WebGameActivity activity) {
        return activity.titleView;
    }

    public static GameInterface getGameInterface(WebGameActivity activity) {
        return activity.gameInterface;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PushAgent.getInstance(this).onAppStart();
        // The custom title feature must be requested before setContentView, and setFeatureInt then
        // applies the title layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.wallpaperdd_webgame_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.wallpaperdd_web_game_activity_title);
        Intent intent = getIntent();
        gameUrl = intent.getStringExtra("url");
        // The url, name and a non-zero id are the required extras; each check calls finish when
        // its value is missing.
        if (gameUrl == null || gameUrl.length() == 0) {
            finish();
        }
        gameName = intent.getStringExtra("name");
        if (gameName == null || gameName.length() == 0) {
            finish();
        }
        gameId = intent.getIntExtra("id", 0);
        if (gameId == 0) {
            finish();
        }
        gamePicUrl = intent.getStringExtra("pic_url");

        titleView = (TextView) findViewById(R.id.wallpaperdd_web_game_title_text);
        ImageButton back = (ImageButton)findViewById(R.id.wallpaperdd_web_game_back);
        back.setOnClickListener(new WebGameBackClickListener(this));

        progressBar = (ProgressBar) findViewById(R.id.wallpaperdd_web_game_progressWebLoading);
        progressBar.setVisibility(View.INVISIBLE);
        loadingTextView = (TextView) findViewById(R.id.web_loading_text);
        loadingTextView.setVisibility(View.INVISIBLE);

        WebView webView = (WebView) findViewById(R.id.wallpaperdd_web_game_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDatabaseEnabled(true);
        // Web database files go in a private directory obtained with getDir.
        String dir = this.getApplicationContext().getDir("database",
                Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDatabasePath(dir);
        webView.getSettings().setDomStorageEnabled(true);
        //设置取得页面焦点
        webView.requestFocus(View.FOCUS_DOWN);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Page scripts reach gameInterface under the name melnodex.
        webView.addJavascriptInterface(gameInterface, "melnodex");
        webView.setWebChromeClient(new GameWebChromeClient(this));
        webView.setWebViewClient(new GameWebViewClient(this));
        webView.loadUrl(gameUrl);

        // 设置分享按钮
        shareButton = (ImageButton)findViewById(R.id.wallpaperdd_web_game_share);
        // The share listener receives the WebView along with this activity.
        shareButton.setOnClickListener(new GameShareClickListener(this, webView));

    }

    @Override
    protected void onResume() {
        super.onResume();
        playStartTime = System.currentTimeMillis();

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 统计玩此游戏的时间
        playEndTime = System.currentTimeMillis();
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("game_name", gameName);
        // Reported in whole seconds tagged with the game name, e.g. resumed at 10,000 ms and
        // paused at 105,400 ms gives 95.
        MobclickAgent.onEventValue(this, "GAMEEVENT_PLAY_GAME_TIME", eventMap, (int) ((playEndTime - playStartTime)/1000));

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back opens a confirmation dialog and returns true so the default handling does
                // not close the activity; the dialog's listeners decide what happens.
                new AlertDialog.Builder(WebGameActivity.this)
                        .setTitle("提示")
                        .setMessage("确定要不玩游戏了吗？")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(getResources().getString(R.string.text_ok_button), new GameExitConfirmListener(this))
                        .setNegativeButton(getResources().getString(R.string.text_cancel_button), new GameExitCancelListener(this))
                        .show();
                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onJsCallShare(String userName, int score, int rank, String title) {
        if (isSharing) return;
        isSharing = true;

        // The picture url and game url are URL-encoded into the share link's query together with
        // the id and name.
        String url = String.format("http://share.example/wpshare/game.php?ddgid=%d&ddicon=%s&ddname=%s&ddgurl=%s",
                gameId, java.net.URLEncoder.encode(gamePicUrl), gameName, java.net.URLEncoder.encode(gameUrl));
        // 分享文案中不显示玩家名
        String shownUserName = "";
        String userString = "";
        // shownUserName is empty, so userString is always 我.
        if (shownUserName.length() == 0) {
            userString += "我";
        } else {
            userString += "玩家" + shownUserName;
        }

        String content = "";
        // All three values zero or empty gives the plain invitation; otherwise each non-empty part
        // is appended. For example, score 120, rank 0 and an empty title give
        // 我在游戏<name>中获得了120分，不服来战！
        if (score == 0 && rank == 0 && title.length() == 0) {
            content = "我分享了游戏《" + gameName + "》，快来一起挑战吧。";
        } else {
            content = userString + "在游戏" + gameName + "中";
            content += (score == 0)?"":"获得了"+score+"分，";
            content += (rank == 0)?"":"击败了全国"+rank+"%的用户，";
            content += (title.length() == 0)?"":"获得了“"+title+"”的称号，";
            content += "不服来战！";
        }

        if (shareButton != null) {
            // The page's share call arrives on the bridge's thread, so the popup is made on the main thread.
            final String shareContent = content;
            runOnUiThread(() -> {
                GameSharePopup popup = new GameSharePopup(this, false, url, shareContent, gamePicUrl);
                popup.showAsDropDown(titleView, 0, 0, Gravity.BOTTOM | Gravity.RIGHT);
            });
        }
        isSharing = false;

    }

    public class GameInterface {
        @JavascriptInterface
        public void jsCallNative(String param) {
            AppLog.log("jsCallNative", param);
            String action = null;
            JSONObject actObject;
            try {
                actObject = new JSONObject(param);
                action = actObject.getString("act");
                if (action == null) return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            if (action.equalsIgnoreCase("share")) {
                String user = "";
                int score = 0;
                int rank = 0;
                String title = "";
                try {
                    // Fields are read in the order score, rank, title, user_name, and the first
                    // missing or non-numeric one stops the rest. For example, a bad rank keeps the
                    // score but leaves rank 0 and the title empty.
                    String scoreString = actObject.getString("score");
                    score = Integer.valueOf(scoreString);

                    String rankString = actObject.getString("rank");
                    rank = Integer.valueOf(rankString);

                    title = actObject.getString("title");

                    user = actObject.getString("user_name");
                } catch (JSONException e) {

                } catch (NumberFormatException e) {

                }

                // Any other act, including load, play and pause, results in no action.
                onJsCallShare(user, score, rank, title);
            } else if (action.equalsIgnoreCase("load")) {
            } else if (action.equalsIgnoreCase("play")) {
            } else if (action.equalsIgnoreCase("pause")) {
            }
        }

        public void nativeCallJs(WebView webView, String function) {
            // Calls a no-argument page function by name, e.g. "pause" loads javascript:pause().
            webView.loadUrl("javascript:" + function + "()");
        }
    }

    private void handleStatusText(String key, String value) {
    }

    private void handleStatusCode(String key, int opt) {
    }

    private void handleStatus(String res) {
    }
}
