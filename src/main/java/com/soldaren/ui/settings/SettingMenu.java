/*
 * Builds the main screen's popup settings menu. The constructor inflates a list layout and picks
 * one of two parallel icon/label array pairs, depending on whether the channel name matches the
 * checked substring. It then wires a MenuAdapter that reads those arrays and a click listener that
 * maps each row to rate, feedback, clear cache, about or the continuous-play toggle. The
 * isXiaomiChannel flag is set once and read by the adapter and the listener, so the row count, the
 * contents and the dispatch all stay in step.
 */
package com.soldaren.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.util.CommonUtils;

/**
 * mainactivity的menu
 *
 */
public class SettingMenu extends PopupWindow {
    private View menuView;
    private ListView menuList;
    private RingToneMelnodexActivity activity;
    private DisplayImageOptions displayOptions;
    /**
     * Filled in the constructor only when the normal branch is used. Index i pairs with
     * normalIconIds[i], and this order (rate, feedback, clear cache, about, continuous play) is
     * the position numbering the click listener dispatches on.
     */
    private int[] normalTextIds = new int[5];
    private int[] normalIconIds = { R.drawable.icon_menu_praise,
            R.drawable.icon_menu_feedback,
            R.drawable.icon_menu_clearcache,
            R.drawable.icon_menu_aboutinfo,
            R.drawable.icon_menu_continuous_play};    /* 图标资源id */
    /**
     * Same pairing as the normal arrays but without the rating entry, so every index here is one
     * lower than the matching normal index.
     */
    private int[] xiaomiTextIds = new int[4];
    private int[] xiaomiIconIds = { R.drawable.icon_menu_feedback,
							            R.drawable.icon_menu_clearcache,
							            R.drawable.icon_menu_aboutinfo,
									    R.drawable.icon_menu_continuous_play};    /* 图标资源id */
    /**
     * Decided once in the constructor and read by getCount, getView and onItemClick, which keeps
     * the chosen arrays and the position shift consistent.
     */
    private boolean isXiaomiChannel;

    public SettingMenu(RingToneMelnodexActivity context, boolean isShowAnimation) {
        super(context);
        activity = context;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(R.layout.menu, null);
        menuList = (ListView) menuView.findViewById(R.id.menu_list);
        isXiaomiChannel = CommonUtils.getUmengChannel().contains("xiaomi");
        if(isXiaomiChannel){
	        xiaomiTextIds[0] = R.string.menu_feedback;
	        xiaomiTextIds[1] = R.string.menu_clean_cache;
	        xiaomiTextIds[2] = R.string.menu_about;
	        // The continuous-play label shows the setting at construction time; toggling does not
	        // relabel this instance, which is dismissed right after the toggle.
	        xiaomiTextIds[3] = CommonUtils.isContinuousPlay() ? R.string.menu_close_continus_play : R.string.menu_open_continus_play;
		}
        else {
	        normalTextIds[0] = R.string.menu_praise;
	        normalTextIds[1] = R.string.menu_feedback;
	        normalTextIds[2] = R.string.menu_clean_cache;
	        normalTextIds[3] = R.string.menu_about;
	        normalTextIds[4] = CommonUtils.isContinuousPlay() ? R.string.menu_close_continus_play : R.string.menu_open_continus_play;
        }
        // The adapter reads the arrays filled above, so it has to be attached only after they are
        // populated.
        menuList.setAdapter(new MenuAdapter());
        menuList.setItemsCanFocus(false);
        menuList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        menuList.setOnItemClickListener(itemClickListener);

        // 设置弹出窗口的View
        this.setContentView(menuView);
        // 设置弹出窗口的宽度
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗口的高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗口可点击
        this.setFocusable(true);

        if (isShowAnimation) {
            this.setAnimationStyle(R.style.menuPopupStyle);
        }
        // 设置弹出窗口的背景
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // 触摸菜单上方区域时消失
        menuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // Top edge of the inner menu_layout in menuView's coordinates, the same frame that
                // event.getY() uses for this listener.
                int height = menuView.findViewById(R.id.menu_layout)
                        .getTop();
                int y = (int) event.getY();
                // Only a finger lift above that edge dismisses. For example, with the inner
                // layout's top at 600 px, a release at y=200 closes the menu and a release at
                // y=700 does not.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the root view, so it never
                // passes on to views behind it.
                return true;
            }
        });
    }

    // 为弹出窗口实现监听类
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                long id) {
            if(isXiaomiChannel){
            	// For example, in the four-row list row 0 becomes 1 (feedback) and row 3 becomes 4
            	// (continuous play).
            	++position;	//小米渠道的菜单没有“给好评”项，序号后移一位
			}
            if (position == 0) {
				try {
					// Opens the app's store details page through a market URI. If no app can
					// handle it, startActivity throws and the catch shows a not-found toast
					// instead.
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.soldaren.ringtone")));
				}
				catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(activity, R.string.not_found_store, Toast.LENGTH_SHORT).show();
				}
            }
            else if (position == 1) {
				// Feedback only shows a fixed toast.
				Toast.makeText(activity, "反馈功能已关闭", Toast.LENGTH_SHORT).show();
            }
            else if (position == 2) {
                // The cache is cleared only from the positive button; the negative button does
                // nothing beyond closing the dialog.
                new AlertDialog.Builder(activity)
                        .setTitle(
                                activity.getResources().getString(R.string.hint))
                        .setMessage(R.string.clean_cache_confirm)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        activity.clearCache();
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                    }
                                }).show();
            }
            else if (position == 3) {
                showAbout();
            }
            else if (position == 4) {
                toggleContinuousPlay();
            }

            // Runs for every position, including after a failed store launch. The confirmation
            // dialog is a separate window and stays open.
            dismiss();
        }
    };

    class MenuAdapter extends BaseAdapter {

        public int getDimensionSize(int id) {
            return activity.getResources().getDimensionPixelSize(id);
        }

        @Override
        public int getCount() {
        	
        	if (isXiaomiChannel){
        		// Counts come from the icon arrays, so each text array must be at least as long as
        		// its icon array or getView would index past it.
        		return xiaomiIconIds.length;
        	}
            return normalIconIds.length;
        }

        @Override
        public Object getItem(int position) {
        	
        	if (isXiaomiChannel){
            	// Returns the drawable resource id boxed as an Integer, not a view or a label.
            	return xiaomiIconIds[position];
            }
            return normalIconIds[position];
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each call inflates a fresh row; convertView is not reused.
            View v = activity.getLayoutInflater().inflate(R.layout.menu_item,
                    null);
            ImageView icon = (ImageView) v.findViewById(R.id.menu_logos);
            TextView text = (TextView) v.findViewById(R.id.menu_item_text);
            
            if(isXiaomiChannel){
	            icon.setImageResource(xiaomiIconIds[position]);
	            text.setText(xiaomiTextIds[position]);
            }
            else{
	            icon.setImageResource(normalIconIds[position]);
	            text.setText(normalTextIds[position]);
            }
            return v;
        }

    }

	/**
	 * 显示关于界面
	 */
	private void showAbout() {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
	}

    // 连续播放开关
	private void toggleContinuousPlay() {
    	// The old value decides both the toast and the event. If it was on, it is switched off,
    	// and the close message and CONTINUOUS_PLAY_DISABLE are sent.
    	boolean bContinousPlay = CommonUtils.isContinuousPlay();
        int resId;
        
        CommonUtils.setContinuousPlay(!bContinousPlay);
        resId = bContinousPlay ? R.string.continus_play_close : R.string.continus_play_open;
        Toast.makeText(activity, resId, Toast.LENGTH_LONG).show();
    	// 发送统计事件
    	StatisticsHelper.onEvent(activity, bContinousPlay ? "CONTINUOUS_PLAY_DISABLE"
														: "CONTINUOUS_PLAY_ENABLE");
    }
}
