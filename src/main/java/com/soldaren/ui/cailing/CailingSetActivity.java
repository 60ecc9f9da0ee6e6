/*
 * Shows a WebView supplied by the ChinaMobileWebMgr singleton, full size inside this activity's
 * FrameLayout, and fades in on open and out on close. While the activity is started, PlayerService
 * is told a ringtone is being set. The manager is reset when the activity is destroyed.
 */
package com.soldaren.ui.cailing;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.util.cmcc.ChinaMobileWebMgr;

public class CailingSetActivity extends BaseActivity {

	private WebView m_webView;
	private FrameLayout m_contentContainer;
	
	private void initView(){
		m_contentContainer = (FrameLayout) this.findViewById(R.id.web_view_contain);
		
		// With no WebView there is nothing to show, so the activity closes before the container is
		// touched.
		m_webView = ChinaMobileWebMgr.getInstance().getWebView(this);
		
		if (m_webView == null){
			finish();
			return;
		}
		
		FrameLayout.LayoutParams webViewLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		
		// The manager's WebView may still be attached to an earlier host. A view can have only one
		// parent, so addView would throw unless the view is detached first.
		ViewGroup parent = (ViewGroup) m_webView.getParent();
		if (parent != null){
			parent.removeView(m_webView);
		}
		
		m_contentContainer.addView(m_webView, webViewLayoutParam);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_cailing_set);
		
		this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		
		initView();
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ChinaMobileWebMgr.getInstance().reset();
	}
}
