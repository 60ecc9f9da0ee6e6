/*
 * Hosts a WebView supplied by CmccRingMonthMgr inside this activity's container, with fade
 * transitions on entry and exit. initView gets the view from the manager, and onDestroy asks the
 * manager to release it. onStart and onStop set a PlayerService flag on and off while the screen
 * is visible.
 */
package com.soldaren.ui.cailing;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.util.cmcc.CmccRingMonthMgr;

public class RingMonthActivity extends BaseActivity {
    private FrameLayout container;
    private WebView webView;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cailing_set);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        CmccRingMonthMgr.getInstance().releaseUi();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PlayerService.setInSettingRingtone(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlayerService.setInSettingRingtone(false);
    }

    private void initView() {
        container = findViewById(R.id.web_view_contain);
        webView = CmccRingMonthMgr.getInstance().getWebView(this);
        if (webView != null){
            FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // A View can have only one parent, and addView throws if the child is still attached
            // elsewhere. So the WebView is detached from any current parent first.
            ViewGroup parent = (ViewGroup)webView.getParent();
            if (parent != null){
                parent.removeView(webView);
            }
            container.addView(webView, webParams);
        } else {
            // Without a WebView there is nothing to show, so the activity closes at once.
            finish();
        }
    }
}
