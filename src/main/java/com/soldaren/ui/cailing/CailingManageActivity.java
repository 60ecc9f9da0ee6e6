/*
 * Shows the user's ringback-tone list in a DDListFragment and stops any player-service playback
 * both when the screen opens and when it is left. In onCreate, the first of three operator checks
 * that passes sets the service type, the ring list type and the bottom hint. An ICailingObserver
 * is attached to MessageManager in onCreate and detached in onDestroy. When that observer reports
 * a non-member status, it shows a prompt whose confirm button opens MemberOpenDialog for the
 * service type chosen in onCreate.
 */
package com.soldaren.ui.cailing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.soldaren.base.bean.ListType;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.ICailingObserver;
import com.soldaren.mod.list.RingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ListClickListener;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PlayerServiceUtil;

public class CailingManageActivity extends BaseActivity{
	private DDListFragment listFragment;
	private TextView bottomTipsView = null;
	/**
	 * Set once in onCreate and read later by confirmListener; it stays null if none of the three
	 * operator checks passes.
	 */
	private CommonUtils.ServiceType serviceType;
	
	public CailingManageActivity(){
	}
	
	@Override
	protected boolean isThemeStatusBar() {
		return true;
	}
	
	/**
	 * Marks the result as cancelled, stops the shared player service if one is available, then
	 * finishes; the top-bar back arrow and the hardware back key both end up here.
	 */
	private void stopPlayerAndFinish(){
		setResult(Activity.RESULT_CANCELED);
		PlayerService pservice = PlayerServiceUtil.getInstance().getService();
		if(pservice != null)
			pservice.stop();
		
		finish();
	}
	
	private void onBackClicked(View v){
		stopPlayerAndFinish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_cailing_manage);
		DDTopBar topBar = (DDTopBar) findViewById(R.id.top_bar);
		topBar.setTitle("我的彩铃");
		topBar.setLeftBackClickListener((v) -> onBackClicked(v));
		
		// Must stay paired with detachMessage in onDestroy, or the message manager keeps a
		// reference to this activity through cailingObserver.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CAILING, cailingObserver);
		
		listFragment = new DDListFragment();
		bottomTipsView = (TextView)findViewById(R.id.cailing_bottom_tips);
		RingList ringlist = null;
				
		// Checks run in the order canShowCMCailing, canShowCTCailing, canShowCUCailing, and the
		// first match wins; if none match, ringlist is still null when passed to
		// setListAndAdapter.
		if(CommonUtils.canShowCMCailing()){
			serviceType = CommonUtils.ServiceType.cm;
			ringlist = new RingList(ListType.LIST_TYPE.list_ring_cmcc, "", false,"");
			bottomTipsView.setText(R.string.cmcc_manage_hint);
		}else if(CommonUtils.canShowCTCailing()){
			serviceType = CommonUtils.ServiceType.ct;
			ringlist = new RingList(ListType.LIST_TYPE.list_ring_ctcc, "", false,"");
			bottomTipsView.setText(R.string.ctcc_manage_hint);
		}else if(CommonUtils.canShowCUCailing()){
			serviceType = CommonUtils.ServiceType.cu;
			ringlist = new RingList(ListType.LIST_TYPE.list_ring_cucc, "", false,"");
			bottomTipsView.setText(R.string.cucc_manage_hint);
		}
		
		listFragment.setOnItemClickListener(new ListClickListener.RingClickListenter(this));
		listFragment.setListAndAdapter(ringlist, new CailingListAdapter(this));
		
		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.list_content, listFragment);
		transaction.commit();
				
		// Playback is stopped on entry as well as in stopPlayerAndFinish, so nothing keeps playing
		// while this list is shown.
		PlayerService pservice = PlayerServiceUtil.getInstance().getService();
		if(null != pservice)
			pservice.stop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CAILING, cailingObserver);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {   
		// The back key finishes through stopPlayerAndFinish, but the event is still passed to the
		// base class and its result is returned.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			stopPlayerAndFinish();
		}
		return super.onKeyDown(keyCode, msg);
	} 
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface Dialog, int which) {
        	Dialog.dismiss();
        }
	};
    
	/**
	 * Opens MemberOpenDialog with the serviceType fixed in onCreate and a null last argument.
	 */
	private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
	        @Override  
	        public void onClick(DialogInterface Dialog, int which) {
	        	MemberOpenDialog dialog = new MemberOpenDialog(CailingManageActivity.this,R.style.MelnoDexDialog, serviceType, null);
	        	dialog.show();
	        }
	};

	private ICailingObserver cailingObserver = new ICailingObserver(){
		@Override
		public void onOrderCailing() {
		}
	
		@Override
		public void onDeleteCailing(CommonUtils.ServiceType stype) {
			
		}
	
		@Override
		public void onStatusChange(boolean isMember) {
			// Only a non-member status raises the prompt; here canShowCUCailing is checked first,
			// and the operator name stays empty if no check passes; any exception while building
			// or showing the dialog is swallowed.
			if(!isMember){
				try{
					String yunyingshang = "";
					if(CommonUtils.canShowCUCailing())
						yunyingshang = "中国联通";
					else if(CommonUtils.canShowCMCailing())
						yunyingshang = "中国移动";
					else if(CommonUtils.canShowCTCailing())
						yunyingshang = "中国电信";
					
					String tip = "尊敬的用户，您好！您还不是" + yunyingshang + "彩铃用户，是否立即开通彩铃业务？";
					AlertDialog.Builder dialog = new AlertDialog.Builder(CailingManageActivity.this)
					.setTitle("")
					// 设置对话框内的文本
					.setMessage(tip)
					// 设置确定按钮
					.setPositiveButton("确认", confirmListener)
					// 设置取消按钮
					.setNegativeButton("取消", cancelListener);

					// 显示对话框
					dialog.show();

				}catch (Exception e) {
				}
			}
		}
	};
}
