/*
 * Hosts a single web page fragment where authors apply to join the original-content area;
 * OriginActivity's apply button opens it.
 */
package com.soldaren.wallpaper.ui.original;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.commonres.ui.base.SingleFragmentActivity;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.ui.webview.WebViewFragment;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 功能描述： 原创作者入驻
 */
@StatisticsPage("原创入驻")
public class OriginApplyActivity extends SingleFragmentActivity<WebViewFragment> {
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, OriginApplyActivity.class));
    }

    @Override
    protected void initTopBar(DDTopBar topBar) {
        topBar.setTitle("原创入驻");
        topBar.setLeftBackClickListener(this::onBackClick);
    }

    /**
     * The hardware back key is always consumed and handed to the fragment's back(), so it never
     * finishes the activity directly; only the top bar's back arrow calls finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getFragment().back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected WebViewFragment createFragment() {
        // The page address carries a fixed platform value and the app version code as its vc query
        // value.
        String url = "http://serv.apphost.example/wallpaper_h5/origin_apply/origin_apply.php?src=android&vc=" + CommonUtils.getVersionCode();
        return WebViewFragment.newInstance(url);
    }

    private void onBackClick(View view) {
        finish();
    }
}
