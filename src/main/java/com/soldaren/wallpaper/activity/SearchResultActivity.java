/*
 * Shows results for one search term in two swipeable tabs, a wallpaper list and a related ringtone
 * list, each built as a fragment from the term and search type carried by the starting Intent.
 * onCreate reads those extras, connects the pager to the tab strip, and starts and binds the
 * player service; the bound service is stored through setPlayerService. onDestroy stops the
 * player, unbinds and stops the service only when a service reference was stored. The back key
 * finishes the activity.
 */
package com.soldaren.wallpaper.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageButton;

import com.soldaren.player.PlayerService;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.wallpaper.R;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.ui.view.PagerSlidingTabStrip;

import com.soldaren.wallpaper.game.AppLog;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.ui.WallpaperListFragment;


/**
 * 搜索结果界面
 *
 */
public class SearchResultActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {
	private static final String TAG = SearchResultActivity.class.getSimpleName();
	private PagerSlidingTabStrip tabStrip = null;
	private SearchResultPagerAdapter pagerAdapter = null;
	private FixViewPager viewPager = null;
	private String listName;
	private String searchType;
	// player service
	private PlayerService playerService;
	/**
	 * The same instance is later handed to unbindService in onDestroy, so binding and unbinding
	 * must use this one object.
	 */
	private ServiceConnection conn = new PlayerServiceConnection(this);

	public static PlayerService getPlayerService(SearchResultActivity instance) {
		return instance.playerService;
	}

	public static PlayerService setPlayerService(SearchResultActivity instance, PlayerService service) {
		instance.playerService = service;
		return instance.playerService;
	}

	public static String getLogTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		if (i == null) {
			this.finish();
		}
		// listname is the search term: it keys both result lists and labels the first tab. A
		// missing extra leaves the field null.
		listName = i.getStringExtra("listname");
		searchType = i.getStringExtra("search_type");
		
		setContentView(R.layout.wallpaperdd_search_activity_layout);
		FragmentManager fm = getSupportFragmentManager();
		pagerAdapter = new SearchResultPagerAdapter(fm);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.wallpaperdd_search_activity_tab);
		viewPager = (FixViewPager) findViewById(R.id.wallpaperdd_search_result_pager);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setShouldExpand(true);
		tabStrip.setViewPager(viewPager);
		tabStrip.setDrawDivider(true);
		// An indicator height of 0 hides the sliding underline, leaving the dividers to separate
		// tabs.
		tabStrip.setIndicatorHeight(0);
		tabStrip.setDividerPaddingDp(10);
		viewPager.setCurrentItem(0);
		
		ImageButton backButton = (ImageButton)findViewById(R.id.wallpaperdd_search_activity_back);
		backButton.setOnClickListener(new BackButtonClickListener(this));

		// media player
		// Initialize Player Service
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// startService before bindService keeps the service alive independent of this binding,
		// which is why onDestroy both unbinds and calls stopService.
		Intent playerServiceIntent = new Intent(this, PlayerService.class);
		startService(playerServiceIntent);
		AppLog.log(TAG, "Service: startService Finished!");
		bindService(playerServiceIntent, conn,
				Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If no service reference was ever stored, nothing is stopped or unbound here.
		if (null != playerService) {
			playerService.stop();
			unbindService(conn);
			conn = null;
			Intent playerServiceIntent = new Intent(this, PlayerService.class);
			stopService(playerServiceIntent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed and finishes the activity directly; any other key falls through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			result = true;	
		} else {
			result = super.onKeyDown(keyCode, event);	
		}
		
		return result;
	}

	/**
	 * Two fixed pages in the order of titles; FragmentPagerAdapter calls getItem only when it
	 * holds no fragment for a position yet.
	 */
	class SearchResultPagerAdapter extends FragmentPagerAdapter {
		private String[] titles = { "壁纸", "相关铃声" };

		public SearchResultPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public androidx.fragment.app.Fragment getItem(int position) {
			AppLog.log(TAG, "getItem " + position);
			androidx.fragment.app.Fragment f = null;
			// Page 0 asks the wallpaper list for the search list id with searchType passed as
			// "from"; page 1 asks the ringtone list for search results on the same term. getCount
			// limits positions to 0 and 1, so neither branch is ever skipped.
			if (position == 0) {
				Bundle args = new Bundle();
				args.putInt("list_id", WallpaperListManager.LID_SEARCH_LIST);
				args.putString("list_name", listName);
				args.putString("from", searchType);
				f = androidx.fragment.app.Fragment.instantiate(SearchResultActivity.this,
						WallpaperListFragment.class.getName(), args);
			} else if (position == 1) {
				Bundle args = new Bundle();
				args.putString("ringdd_from", "wallpaper");
				args.putString("ringdd_key", listName);
				args.putString("ringdd_listtype", "search");
				f = androidx.fragment.app.Fragment.instantiate(SearchResultActivity.this,
						DDListFragment.class.getName(), args);
			}

			AppLog.log(TAG, "create fragment f = " + f);
			return f;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (position == 0) {
				// The first tab is titled with the quoted term: for the term cat it reads “cat”壁纸,
				// while the second tab keeps its plain title.
				return "“" + listName + "”" + titles[position];
			} else {
				return titles[position];
			}
		}

		@Override
		public int getCount() {
			return titles.length;
		}

	}

	/**
	 * These page-change callbacks have empty bodies; the activity reacts to no page changes.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

}
