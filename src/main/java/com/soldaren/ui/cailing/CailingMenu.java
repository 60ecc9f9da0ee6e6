/*
 * Drop-down popup menu of ringback-tone actions (order, give, manage, plus an optional free entry)
 * for the ring passed to toggle. A row click dispatches on the row's label text. Each action runs
 * only when canShowCMCailing holds and ChinaMobileWebMgr reports it is initialised; otherwise a
 * toast asks the user to retry later. MenuHandler drives SDK initialisation: initMobileSdk shows
 * an SMS notice and, after a timer delay, posts MSG_INIT_CMSDK. Success then records a preference
 * flag and resumes the action stored in pendingAction. All dialog show and dismiss calls are
 * posted through the same handler, and newInstance records the latest menu for the static isActive
 * check.
 */
package com.soldaren.ui.cailing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.soldaren.App;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.common.log.DDLog;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.ringtone.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.SharedPref;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.cmcc.ChinaMobileWebMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CailingMenu extends PopupWindow{
	/**
	 * These two codes are public, and this handler is handed to SmsAuthDialog; in handleMessage,
	 * PHONE_SUC resumes the pending action, and PHONE_FAIL dismisses the SMS notice and shows a
	 * toast. MSG_INIT_CMSDK is sent only by initMobileSdk's timer.
	 */
	public static final int MSG_INIT_CMSDK_PHONE_SUC = 2;
	public static final int MSG_INIT_CMSDK_PHONE_FAIL = 3;
	private static final int MSG_INIT_CMSDK = 1;
	private static final String TAG = CailingMenu.class.getSimpleName();
	
	/**
	 * Names the action to resume once SDK initialisation succeeds; checkState and toggleMenu are
	 * handled as no-ops in both resume switches.
	 */
	private enum ActionWait{
		none,
		buy,
		give,
		manage,
		openMem,
		checkState,
		toggleMenu
	}
	
	/**
	 * Holds the menu most recently built by newInstance; each call replaces it, and isActive reads
	 * it.
	 */
	private static CailingMenu instance = null; 
	private final String orderLabel = "订购彩铃";
	private final String giveLabel = "赠送彩铃";
	private final String manageLabel = "管理彩铃";
	private final String freeLabel = "免费获取彩铃";
	private ActionWait pendingAction = ActionWait.none;
	
	/**
	 * Flipped by toggle and reset to false by the dismiss listener, so after any dismissal the
	 * next toggle opens the menu again.
	 */
	boolean showing = false;
	
	private ListView listView = null;
	private Context context = null;
	private View contentView = null;
	private RingData ringData = null;
	private String listId;
	private ListType.LIST_TYPE listType;
	
	private CailingMenu(Context context) {
		super(context);
		this.context = context;
		initPopupView();
	}
	
	public Context getContext(){
		return context;
	}
	
	
	/**
	 * Created with the no-argument Handler constructor in a field initializer, so it is bound to
	 * the looper of the thread that constructs the CailingMenu; every dialog helper posts through
	 * it.
	 */
	private class MenuHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (context == null) {
				return; // 对话框可能会在其它窗口销毁后才弹出，为了防止错误弹框异常，检查context是否为null
			}
			// Snapshot taken when the message is handled; the PHONE_SUC branch uses it, while
			// onSuccess below reads pendingAction only when the SDK callback arrives.
			ActionWait curPending = pendingAction;
			switch (msg.what) {
				case MSG_INIT_CMSDK: {
					String phoneNum = ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum();
					RequestHandler handler = new RequestHandler() {
						@Override
						public void onSuccess(RequstResult.BaseResult result) {
							// Both success paths store 1 under "NeedUpdateCaiLingLib" before
							// resuming the pending action.
							dismissSmsDialog();
			
							SharedPref.savePrefInt(context, "NeedUpdateCaiLingLib", 1);
							
							switch(pendingAction){
								case none:
									break;
								case buy:
									buyCailing();
									break;
								case give:
									giveCailing();
									break;
								case manage:
									manageCailing();
									break;	
								case openMem:
									openMember();
									break;
								case checkState:
									break;
								case toggleMenu:
									break;
							}
						}

						@Override
						public void onFailure(RequstResult.BaseResult result) {
							dismissSmsDialog();
							// The cast requires context to be an Activity; the SMS authorisation
							// dialog is offered only while that activity is not finishing.
							if ((context != null) && !((Activity) context).isFinishing()){
								SmsAuthDialog smsDialog = new SmsAuthDialog(context, R.style.MelnoDexDialog, CailingMenu.this.handler, CommonUtils.ServiceType.cm);
								smsDialog.show();
							}
						}
					};
		
					// The phone number comes from the current user info; initWebSdk reports back
					// through the RequestHandler built above.
					ChinaMobileWebMgr.getInstance().initWebSdk(handler, phoneNum, false);
					break;
				}
				case MSG_INIT_CMSDK_PHONE_SUC:{
					SharedPref.savePrefInt(context, "NeedUpdateCaiLingLib", 1);
					switch(curPending){
						case none:
							break;
						case buy:
							buyCailing();
							break;
						case give:
							giveCailing();
							break;
						case manage:
							manageCailing();
							break;	
						case openMem:
							openMember();
							break;
						case checkState:
							break;
						case toggleMenu:
							break;
					}
					break;
				}
				case MSG_INIT_CMSDK_PHONE_FAIL:{
					dismissSmsDialog();
					Toast.makeText(App.getContext(), "彩铃模块初始化失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
		
		
	}
	
	private void onBeforeToggle(){
	}
	
	/**
	 * Acts only when canShowCMCailing holds; with the SDK initialised and the activity alive, it
	 * shows BuyCailingDialog for the ring, list id and list type stored by toggle, then logs
	 * asynchronously. ringData and listType must be non-null here.
	 */
	private void buyCailing(){
		DDLog.i(TAG, "订购彩铃");
		if (CommonUtils.canShowCMCailing()) {
			if (ChinaMobileWebMgr.getInstance().isInited()) {
				DDLog.d(TAG, "buy cailing3");
				if (!((Activity) context).isFinishing()) {
					BuyCailingDialog dialog = new BuyCailingDialog(context, R.style.MelnoDexDialog, CommonUtils.ServiceType.cm, false);
					dialog.setCailingInfo(ringData, listId, listType);
					dialog.show();
					HttpRequest.logFavorateAsyc(ringData.rid, 6, listId, listType.toString());
				} else {
					DDLog.e(TAG, "fuck, main activity isfinishing, is " + context.toString());
				}
			} else if (!ChinaMobileWebMgr.getInstance().isInited()) {
				DDLog.i(TAG, "订购彩铃，移动sdk正在初始化，提示稍后再试");
				Toast.makeText(context,"中国移动彩铃业务正在初始化，请稍后再试",Toast.LENGTH_SHORT).show();
			} else {
				pendingAction = ActionWait.buy;
				initMobileSdk();
			}
		}
	}
	
	private CailingMenu() {
		super();
	}
	
	/**
	 * Builds a new menu bound to context and makes it the static instance read by isActive.
	 */
	public static CailingMenu newInstance(Context context) {
        CailingMenu frag = new CailingMenu(context);
        instance = frag;
        return frag;
    }
	
	/**
	 * Field initialisers run before the constructor body, so handler already exists when
	 * initPopupView runs.
	 */
	private MenuHandler handler = new MenuHandler();
	
	private void giveCailing(){
		DDLog.i(TAG, "赠送彩铃");
		if (CommonUtils.canShowCMCailing()) {
			if (ChinaMobileWebMgr.getInstance().isInited()) {
				if (!((Activity) context).isFinishing()) {
					// GiveCailingActivity receives the ring as the parcelable "ringdata", plus
					// "listid", the list type's toString() as "listtype", and 0 as
					// "operator_type".
					Intent intent = new Intent(context,GiveCailingActivity.class);
					Bundle b = new Bundle();
					b.putParcelable("ringdata", ringData);
					intent.putExtras(b);
					intent.putExtra("listid", listId);
					intent.putExtra("listtype", listType.toString());
					intent.putExtra("operator_type", 0);
					context.startActivity(intent);
					HttpRequest.logFavorateAsyc(ringData.rid, 7, listId, listType.toString());
				} else {
					DDLog.e(TAG, "fuck, main activity isfinishing, is " + context.toString());
				}
			} else if (!ChinaMobileWebMgr.getInstance().isInited()) {
				DDLog.i(TAG, "赠送彩铃，移动sdk正在初始化，提示稍后再试");
				Toast.makeText(context,"中国移动彩铃业务正在初始化，请稍后再试",Toast.LENGTH_SHORT).show();
			} else {
				pendingAction = ActionWait.give;
				initMobileSdk();
			}
		}
	}
	
	/**
	 * Runs once, from the constructor; buildMenuItems appends to menuItems, so a second run would
	 * duplicate rows. The popup wraps its content, takes focus, and resets showing when dismissed.
	 */
	private void initPopupView(){
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = li.inflate(R.layout.cailing_menu, null);
		
		listView = (ListView)contentView.findViewById(R.id.cailing_menu_list);
		
		MenuAdapter adapter = new MenuAdapter(context,
				buildMenuItems(),  
                R.layout.cailing_menu_item,  
                new String[] { "TEXT" },   
                new int [] { R.id.cailing_menu_dest });   

		listView.setAdapter(adapter);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(itemClickListener);
		
		setContentView(contentView);
		setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent_bkg));
		setFocusable(true);
		setOutsideTouchable(false);
		
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				showing = false;
			}	
		});
	}
	
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {  
	    public void onItemClick(AdapterView<?> parent, View  view, int position, long id) {  
	    	// Only the order, give and manage labels start actions; any other label, such as the
	    	// free entry, just closes the menu. Every click dismisses the popup, which also clears
	    	// showing.
	    	Map<String, Object> item=(Map<String, Object>) parent.getItemAtPosition(position);  
	        String text = (String)item.get("TEXT");
	        
	        if(text.equals(orderLabel))
	        	buyCailing();
	        else if(text.equals(giveLabel))
	        	giveCailing();
	        else if(text.equals(manageLabel))
				manageCailing();
	        
	        
	        dismiss();
	    }
	};  
	
	/**
	 * Opens CailingManageActivity once the SDK reports it is initialised; otherwise it only shows
	 * the retry toast.
	 */
	private void manageCailing(){
		if (CommonUtils.canShowCMCailing()) {
			DDLog.d(TAG, "彩铃管理， cmcc");
			if (ChinaMobileWebMgr.getInstance().isInited()) {
				Intent intent = new Intent(context, CailingManageActivity.class);
				((Activity) context).startActivity(intent);
			} else if (!ChinaMobileWebMgr.getInstance().isInited()) {
				DDLog.i(TAG, "管理彩铃，移动sdk正在初始化，提示稍后再试");
				Toast.makeText(context,"中国移动彩铃业务正在初始化，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				DDLog.i(TAG, "管理彩铃，准备初始化移动sdk");
				pendingAction = ActionWait.manage;
				initMobileSdk();
			}
		}
	}
	
	// 菜单项列表，适配器据此判断最后一项
	private ArrayList<Map<String, Object>> menuItems = new ArrayList<Map<String, Object>>();  
	/**
	 * Appends to the menuItems field and returns that same list, so the adapter and
	 * MenuAdapter.getView share it. The "freering_enable" value is compared ignoring case, so
	 * "TRUE" also adds the fourth row.
	 */
	private ArrayList<Map<String, Object>> buildMenuItems(){
		// 构造item
        Map<String, Object> item = new HashMap<String, Object>();  
        item.put("TEXT", orderLabel);
        menuItems.add(item);   
            
        item = new HashMap<String, Object>();  
        item.put("TEXT", giveLabel);
        menuItems.add(item);
        
        item = new HashMap<String, Object>();  
        item.put("TEXT", manageLabel);
        menuItems.add(item);
        
        if (ServerConfig.getInstance().getConfig("freering_enable").equalsIgnoreCase("true")) {
	        item = new HashMap<String, Object>();  
	        item.put("TEXT", freeLabel);
	        menuItems.add(item);
        }
        
        return menuItems;
	}
	
	/**
	 * Ignores a null anchor or ring without changing state. The list id and type are overwritten
	 * on every call, but the ring is stored only when opening; update() runs before
	 * showAsDropDown.
	 */
	public void toggle(View anchor, RingData ring, String listid, ListType.LIST_TYPE listtype){
		if(anchor == null || ring == null)
			return;
		
		if(ChinaMobileWebMgr.getInstance().isInited()){
			onBeforeToggle();
		}
		
		showing = !showing;
		
		listId = listid;
		listType = listtype;
		
		if(showing){
			ringData = ring;
			
			update();
			showAsDropDown(anchor);
		}else{
			dismiss();
		}
	}
	
	/**
	 * Shows MemberOpenDialog for the cm service type with a null last argument, and only while the
	 * activity is not finishing.
	 */
	private void openMember(){
		if(ChinaMobileWebMgr.getInstance().isInited()){
			if (!((Activity)context).isFinishing()){
				MemberOpenDialog dialog = new MemberOpenDialog(context, R.style.MelnoDexDialog, CommonUtils.ServiceType.cm, null);
				dialog.show();	
			}else{
				DDLog.e(TAG, "fuck, main activity is finishing");
			}
		}else if(!ChinaMobileWebMgr.getInstance().isInited()){
			DDLog.i(TAG, "开通彩铃，移动sdk正在初始化，提示稍后再试");
			Toast.makeText(context,"中国移动彩铃业务正在初始化，请稍后再试",Toast.LENGTH_SHORT).show();
		}else{
			DDLog.i(TAG, "开通彩铃，准备初始化移动sdk");
			pendingAction = ActionWait.openMem;
			initMobileSdk();
		}
	}
	
	
	class MenuAdapter extends SimpleAdapter{

		public MenuAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = super.getView(position, convertView, parent);
			
			// The row's background follows its position in menuItems: with four rows, 0 gets the
			// top drawable, 1 and 2 the middle one, and 3 the bottom one. With three rows, 2 is
			// the bottom row.
			if(position == 0){
				item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.share_menu_top_bkg));
			}else if(position == menuItems.size() -1 ){
				item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.share_menu_bottom_bkg));
			}else{
				item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.share_menu_middle_bkg));
			}
			
			return item;
		}
	}
	
	private ProgressDialog progressDialog = null;
	private ProgressDialog smsDialog = null;

	/**
	 * Returns without showing anything when context is null. Each call creates a new Timer whose
	 * task runs on the timer's own thread after 3000 ms, so it sends MSG_INIT_CMSDK through
	 * handler to get back onto the handler's looper.
	 */
	private void initMobileSdk(){
		DDLog.d(TAG, "准备初始化移动sdk");
		if(context == null)
			return;
		

		showSmsDialog();

		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (context == null) {
					return;
				}

				handler.sendEmptyMessage(MSG_INIT_CMSDK);
			}
		}, 3000);
	}
	
	
	/**
	 * Returns false until newInstance has been called; otherwise it reports PopupWindow.isShowing
	 * for the latest instance, not the showing flag.
	 */
	public static boolean isActive(){
		if(instance == null){
			return false;
		}
		return instance.isShowing();
	}
	
	/**
	 * Posting lets callers on any thread use this; clearing the field afterwards lets
	 * showSmsDialog build a fresh dialog next time.
	 */
	void dismissSmsDialog() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (smsDialog != null) {
					smsDialog.dismiss();
					smsDialog = null;
				}
			}
		});
	}

	void dismissProgressDialog(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}
	
	void showSmsDialog(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Does nothing if an SMS notice is already held, so repeated calls show at most
				// one.
				if(smsDialog == null){
					smsDialog = new ProgressDialog(context);
					smsDialog.setMessage("中国移动提示您：首次使用彩铃功能需要发送一条免费短信，该过程自动完成，如有警告，请选择允许。");
					smsDialog.setIndeterminate(false);
					smsDialog.setCancelable(true);
					smsDialog.setCanceledOnTouchOutside(false);
					smsDialog.setButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							smsDialog.dismiss();
						}
					});
					smsDialog.show();

				}
			}
		});
	}
	
	/**
	 * msg is used only when a new dialog is created; while one is held, a later call with a
	 * different message changes nothing. The dialog cannot be cancelled by the user.
	 */
	void showProgressDialog(final String msg){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(progressDialog == null){
					progressDialog = new ProgressDialog(context);
					progressDialog.setMessage(msg);
					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(false);
					
					progressDialog.show();
				}
			}
		});
	}
}
