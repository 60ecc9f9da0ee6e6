/*
 * Shows a bottom-anchored share dialog with a five-target grid for three kinds of content: a ring,
 * the app itself, or custom title/content/image/URL. A static factory sets the shared shareType,
 * creates the dialog, stores the content and calls showWindow. onCreate then builds the grid, and
 * its click listener picks a ShareMedia from the tapped label, logs a SHARE event and hands off to
 * UmengSocialUtils. For rings without a link, a background thread fetches one into the volatile
 * ringLink while the dialog is open.
 */
package com.soldaren.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.ringtone.R;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.UmengSocialUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharePopupWindow extends Dialog{
	private static final String logTag = "SharePopupWindow";
	
	private Context context;
	private String customTitle;
	private String customContent;
	private String customImageUrl;
	private String customTargetUrl;

	private String ringName;
	private String ringAuthor;
	private String ringId;
	/**
	 * Written by the background fetch in setRingContent and read by the click handler on the UI
	 * thread; volatile makes the fetched value visible to that read.
	 */
	private volatile String ringLink;
	

	private static enum Share_Type
	{
		ring,
		app,
		custom
	};
	
	/**
	 * Static, so every instance shares it. Each factory overwrites it before building its dialog
	 * and clicks read it at click time, so the most recently opened dialog's type is the one used.
	 */
	private static Share_Type shareType;
	
	// 界面布局 
	private GridView shareGrid;
	private Button cancelButton;
	private ArrayList<Map<String, Object>> shareItems = new ArrayList<Map<String, Object>>();
	/**
	 * 获取显示界面的大小
	 * 
	 * @param c
	 *            Context
	 * @return int[] int[0]为width 屏幕宽度，int [1]为height 屏幕高度
	 */
	private static int[] getDisplaySize(Context c) {
		// Returns {widthPixels, heightPixels} of the default display.
		int[] size = new int[2];
		int width = 0;
		int height = 0;
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) c.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

		size[0] = width;
		size[1] = height;
		return size;
	}
	
	/**
	 * Appends to the shareItems field and returns that same list, so each call adds five more
	 * entries. The TEXT strings also act as keys: the click listener compares against these exact
	 * labels.
	 */
	private ArrayList<Map<String, Object>> buildShareItems() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("PIC", R.drawable.share_weixin_bkg);
		map.put("TEXT", "微信");
		shareItems.add(map);

		map = new HashMap<String, Object>();
		map.put("PIC", R.drawable.share_weixin_sns_bkg);
		map.put("TEXT", "朋友圈");
		shareItems.add(map);
		
		map = new HashMap<String, Object>();
		map.put("PIC", R.drawable.share_qq_bkg);
		map.put("TEXT", "QQ");
		shareItems.add(map);

		map = new HashMap<String, Object>();
		map.put("PIC", R.drawable.share_qqzone_bkg);
		map.put("TEXT", "QQ空间");
		shareItems.add(map);

		map = new HashMap<String, Object>();
		map.put("PIC", R.drawable.share_sms_bkg);
		map.put("TEXT", "短信");
		shareItems.add(map);
		
		return shareItems;
	}

	private void setupContent(boolean isFliter) {
		setContentView(R.layout.share_popup_window);
		shareGrid = (GridView) findViewById(R.id.share_grid_view);

		// "PIC" fills R.id.share_logos and "TEXT" fills R.id.share_item_text in each share_item
		// cell.
		ShareAdapter adapter = new ShareAdapter(
				context,
				buildShareItems(),
				R.layout.share_item,
				new String[] { "PIC", "TEXT" },
				new int[] { R.id.share_logos, R.id.share_item_text });
		shareGrid.setAdapter(adapter);

		cancelButton = (Button)findViewById(R.id.share_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long id) {
				HashMap<String, String> map = new HashMap<String, String>();
				ShareMedia media = null;
				// Dispatch follows the label read back from the row's map, not the grid position.
				String adText = (String) ((Map<String, Object>) parent.getItemAtPosition(position)).get("TEXT");
				DDLog.d(logTag, "share click:" + adText);
				if (adText.equals("微信"))
				{
					// For a ring share the first two targets need the link. Until the background
					// fetch fills it, a toast is shown and the dialog stays open so the user can
					// tap again; the other targets go ahead even with an empty link.
					if (TextUtils.isEmpty(ringLink) && shareType.equals(Share_Type.ring)) {
						Toast.makeText(context, R.string.wait_for_link, Toast.LENGTH_SHORT).show();
						return;
					}

					media = ShareMedia.WEIXIN;
					map.put("type", "weixin");
				}
				else if (adText.equals("朋友圈"))
				{
					if (TextUtils.isEmpty(ringLink) && shareType.equals(Share_Type.ring)) {
						Toast.makeText(context, R.string.wait_for_link, Toast.LENGTH_SHORT).show();
						return;
					}

				    media = ShareMedia.WEIXIN_CIRCLE;
					map.put("type", "weixin_circle");
				}
				else if (adText.equals("QQ"))
				{
					media = ShareMedia.QQ;
					map.put("type", "qq");
				}
				else if (adText.equals("QQ空间"))
				{
					media = ShareMedia.QZONE;
					map.put("type", "qq_zone");
				}
				else if (adText.equals("短信"))
				{
					media = ShareMedia.SMS;
					map.put("type", "sms");
				}
				// Logged before sharing, under SHARE with a type key, even when the share below is
				// skipped.
				StatisticsHelper.onEvent(context, "SHARE", map);
				
				switch(shareType)
				{
				case ring:
					{
						// Sharing needs an Activity; with any other Context nothing is shared, but
						// the dialog still closes.
						if (context instanceof Activity) {
							UmengSocialUtils.getInstance().shareRing(
									(Activity) context,
									ringId, ringName, ringAuthor, ringLink,
									media);
						}
					}
					break;
				case app:
					{
						if (context instanceof Activity) {
							UmengSocialUtils.getInstance().shareApp(
									(Activity) context,
									media);
						}
					}
					
					break;
				case custom:
					{
						if (context instanceof Activity) {
							UmengSocialUtils.getInstance().shareCustomContent((Activity) context,
									customTitle,
									customContent,
									customImageUrl,
									customTargetUrl,
									media);
						}
					}
					break;
				}
				dismiss();
			}
		};
		shareGrid.setOnItemClickListener(itemClickListener);
	}

	/*
	 * 弹出显示窗体
	 */
	private static void showWindow(Context context, SharePopupWindow alert) {
		Window dialogWindow = alert.getWindow();
		// Anchors the dialog at the bottom by setting y to the full display height, and sets the
		// width to the display width only after show(). Any exception, such as a failed cast when
		// context is not an Activity, is printed and the dialog stays shown with its earlier
		// attributes.
		try {
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			int[] size = getDisplaySize(context);
			int height = size[1];
			lp.x = 0; // 新位置X坐标
			lp.y = height; // 新位置Y坐标
			alert.setCanceledOnTouchOutside(true);
			alert.show();
			lp.width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
			alert.getWindow().setAttributes(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class ShareAdapter extends SimpleAdapter {
		public ShareAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
	}
	
	private void setCustomContent(String title, String content, String image_url,
			String targeturl) {
		customTitle = title;
		customContent = content;
		customImageUrl = image_url;
		customTargetUrl = targeturl;
	}
	
	/**
	 * name is final because the background Runnable captures it for the link request.
	 */
	private void setRingContent(String id, final String name, final String author, String targeturl) {
		ringId = id;
		ringName = name;
		ringAuthor = author;
		ringLink = targeturl;
		
		if (TextUtils.isEmpty(ringLink))	// 链接为空时在后台获取分享链接
		{
			DDThreadPool.runThread(new Runnable() {
				@Override
				public void run() {
					// The response is expected as tab-separated fields; null means no response and
					// leaves ringLink empty.
					byte[] bytes = HttpRequest.httpAntiStealingLink(name, 0, "mp3", "makering", "wantmp3");
			    	if (bytes == null) {
			    		return;
			    	}
			    	
			    	String[] tag = null;
					try {						
						tag = new String(bytes, "UTF-8").split("\t", 0);
					} catch (UnsupportedEncodingException e) {
					}
					
					// split with limit 0 drops trailing empty fields: "a\tb\tc" gives three fields
					// and sets ringLink to "c", while "a\tb\t" gives two and is ignored.
					if (tag != null && tag.length == 3) {
						ringLink = tag[2];
					}
				}
			});
		}
	}
	
	/**
	 * shareType must be set before showWindow, because the click handler reads it; onCreate builds
	 * the grid when the dialog is first shown.
	 */
	public static void showCustomShareDialog(Context context, String title, String content,
			String image_url, String targeturl) {
		shareType = Share_Type.custom;
		SharePopupWindow about = new SharePopupWindow(context,
				R.style.MelnoDexDialog);
		about.setCustomContent(title, content, image_url, targeturl);
		showWindow(context, about);
	}

	public static void showShareAppDialog(Context context) {
		shareType = Share_Type.app;
		SharePopupWindow about = new SharePopupWindow(context,
				R.style.MelnoDexDialog);
		showWindow(context, about);
	}

	/**
	 * Parameters arrive as (id, name, link, author), but setRingContent takes (id, name, author,
	 * link); the call below reorders them.
	 */
	public static void showShareRingDialog(Context context, String id,
			String name, String link, String author) {
		shareType = Share_Type.ring;
		SharePopupWindow about = new SharePopupWindow(context,
				R.style.MelnoDexDialog);
		about.setRingContent(id, name, author, link);
		showWindow(context, about);
	}

	public SharePopupWindow(Context context, int theme) {
		super(context, theme);
		// Kept for toasts, the adapter and the Activity checks in the click handler.
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupContent(true);
	}
}
