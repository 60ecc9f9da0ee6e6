/*
 * Hosts one HtmlFragment that loads a fixed web page, with query parameters for the Android source
 * and the app's version code, under a top bar whose back arrow closes the screen. The hardware
 * back key first steps back through the web history and closes the activity only when there is no
 * page left to go back to.
 */
package com.soldaren.wallpaper.ui.original;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.soldaren.commonres.ui.base.SingleFragmentActivity;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.ui.webview.HtmlFragment;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;

public class OriginApplyH5Activity extends SingleFragmentActivity<HtmlFragment> {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, OriginApplyH5Activity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initTopBar(DDTopBar topBar) {
        topBar.setTitle("原创入驻");
        topBar.setLeftBackClickListener(v -> {
            finish();
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            HtmlFragment webViewFragment = getFragment();
            if(webViewFragment != null && webViewFragment.canGoBack()) {
                webViewFragment.goBack();
            } else {
                finish();
            }
            // Returning true consumes the back key in both branches, so the superclass never sees
            // it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected HtmlFragment createFragment() {
		String url = "http://www.wallpaper-app.example/wallpaper_h5/origin_apply/origin_apply.php?src=android&vc="
				+ ConvertUtils.convertToString(CommonUtils.getVersionCode(), "");
		return HtmlFragment.newInstance(url);
    }
}
