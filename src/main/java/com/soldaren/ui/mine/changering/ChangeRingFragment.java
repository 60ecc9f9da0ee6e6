/*
 * Builds a two-page swipeable ring picker whose content depends on the integer "type" argument:
 * page 0 is an online list and page 1 a system or coloring list, each hosted in a DDListFragment.
 * onCreateView picks the RingList pair for the type, wraps each list in a fragment with its
 * adapter, and RingPagerAdapter serves those fragments by index. The tab buttons move the pager,
 * and the page callbacks recolor the buttons and slide a scaled indicator image under the active
 * tab. While the view exists PlayerService is flagged as being in ringtone setting; onDestroyView
 * clears the flag and stops playback.
 */
package com.soldaren.ui.mine.changering;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.soldaren.base.bean.ListType;
import com.soldaren.common.log.DDLog;
import com.soldaren.mod.list.RingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.cailing.CailingListAdapter;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ListClickListener;
import com.soldaren.ui.utils.RingListAdapter;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PlayerServiceUtil;

import java.util.ArrayList;
import java.util.List;

public class ChangeRingFragment extends Fragment {
	private static final String TAG = "ChangeRingFragment";

	/**
	 * Sizes tabButtons and ringLists; the pager's page count comes from the fragments list
	 * instead, which onCreateView fills with two pages.
	 */
	private static final int TAB_COUNT = 2;
	private Button[] tabButtons = new Button[TAB_COUNT];
	private ViewPager viewPager;
	/**
	 * screenWidth, halfWidth, margin and scale are computed once in initSeparator and reused by
	 * onPageScrolled to position the indicator.
	 */
	private int screenWidth = 0;
	private ImageView separatorView;
	private int halfWidth;
	private float scale;
	private int margin;
	private RingList[] ringLists = new RingList[TAB_COUNT];

    /**
     * Pages in display order; RingPagerAdapter reads this list directly, so it must be filled
     * before the adapter is set on the pager.
     */
    private List<DDListFragment> fragments = new ArrayList<>();

    /**
     * Shrinks the indicator to the width of one tab minus a margin and centers it under the first
     * tab. Example: a 1080 px screen gives halfWidth 540, margin 135 and showW 405; with a 270 px
     * bitmap, scale is 1.5 and the image is shifted right by 67 px.
     */
    private void initSeparator(View view) {
		separatorView = (ImageView) view.findViewById(R.id.iv_myring_seperator);
		DisplayMetrics dm = new DisplayMetrics();
		// Needs an attached activity, which holds because this is only called from onCreateView.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		halfWidth = screenWidth / 2;
		margin = halfWidth / 4;
		// The bitmap is decoded only to read its natural width for the scale factor.
		int bmpW= BitmapFactory.decodeResource(getResources(),R.drawable.page_bar).getWidth();
		int showW = halfWidth - margin;
		DDLog.d(TAG, "bmpW = " + bmpW + ", showW = " + showW);
		scale = (float) showW / bmpW;
		Matrix matrix = new Matrix();
		matrix.setScale(scale, 1.0f);
		// margin / 2 splits the leftover space of the tab slot evenly on both sides of the scaled
		// image.
		matrix.postTranslate(margin / 2, 0);
		separatorView.setImageMatrix(matrix);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DDLog.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_change_ring, container, false);
		initSeparator(view);
		// Paired with the reset in onDestroyView, so the flag is set only while this picker's view
		// exists.
		PlayerService.setInSettingRingtone(true);

		tabButtons[0] = (Button) view.findViewById(R.id.btn_list);
		tabButtons[0].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// viewPager is assigned further down, but clicks can only arrive after
				// onCreateView returns, by which time it is set.
				viewPager.setCurrentItem(0);
			}
		});
		tabButtons[1] = (Button) view.findViewById(R.id.btn_system);
		tabButtons[1].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});

		viewPager = (ViewPager) view.findViewById(R.id.vp_myring_setting_pager);

		// Arguments must be present; CurrentRingSettingActivity supplies "type", and a missing key
		// falls back to 0. Values 0 to 3 select ringtone, notification, alarm and coloring lists;
		// any other value matches no case and leaves both ringLists entries null.
		int type = getArguments().getInt("type", 0);
		DDLog.d(TAG, "change type:" + type);
		switch (type) {
			case 1:
			{
				tabButtons[0].setText(R.string.hot_notification);
				ringLists[0] = new RingList(ListType.LIST_TYPE.list_ring_recommon, "5", false, "");
				ringLists[1] = new RingList(ListType.LIST_TYPE.sys_notify);
				break;
			}
			case 2:
			{
				tabButtons[0].setText(R.string.hot_alarm);
				// For alarms, page 0 is a keyword search list rather than a recommendation list.
				ringLists[0] = new RingList(ListType.LIST_TYPE.list_ring_search,"闹钟", "input", RingList.SearchType.ring);
				ringLists[1] = new RingList(ListType.LIST_TYPE.sys_alarm);
				break;
			}
			case 3:
			{
				tabButtons[0].setText(R.string.hot_coloring);
				tabButtons[1].setText(R.string.manage_coloring);

				// The final if/else chain below decides the pair. Example: CM false and CT true
				// gives a "20" list with a ctcc page; if all three checks fail, ringLists[0] keeps
				// the "21" list from here and ringLists[1] stays null.
				if (CommonUtils.canShowCMCailing()) {
					ringLists[0] = new RingList(ListType.LIST_TYPE.list_ring_recommon, "20", false, "");
				} else {
					ringLists[0] = new RingList(ListType.LIST_TYPE.list_ring_recommon, "21", false, "");
				}

				if (CommonUtils.canShowCMCailing()) {
					ringLists[1] = new RingList(ListType.LIST_TYPE.list_ring_cmcc, "", false, "");
				}

				if (CommonUtils.canShowCMCailing()) {
					ringLists[0] = new RingList(ListType.LIST_TYPE.list_ring_recommon, "20", false, "");
					ringLists[1] = new RingList(ListType.LIST_TYPE.list_ring_cmcc, "", false, "");
				} else if (CommonUtils.canShowCTCailing()) {
					ringLists[0] = new RingList(ListType.LIST_TYPE.list_ring_recommon, "20", false, "");
					ringLists[1] = new RingList(ListType.LIST_TYPE.list_ring_ctcc, "", false, "");
				} else if (CommonUtils.canShowCUCailing()) {
					ringLists[0] = new RingList(ListType.LIST_TYPE.list_ring_recommon, "20", false, "");
					ringLists[1] = new RingList(ListType.LIST_TYPE.list_ring_cucc, "", false, "");
				}

				break;
			}
			case 0:
			{
				tabButtons[0].setText(R.string.hot_ringtone);
				ringLists[0] = new RingList(ListType.LIST_TYPE.list_ring_recommon, "1", false, "");
				ringLists[1] = new RingList(ListType.LIST_TYPE.sys_ringtone);
				break;
			}
		}

		// The fragment instance and this field outlive its view, so clearing prevents a recreated
		// view from appending a second pair of pages.
		fragments.clear();
		// 第一页：在线铃声列表
		DDListFragment f1 = new DDListFragment();
		f1.setOnItemClickListener(new ListClickListener.RingClickListenter(getActivity()));
        f1.setListAndAdapter(ringLists[0], new RingListAdapter(getActivity()));
		fragments.add(f1);

		// The coloring type shows its second list through CailingListAdapter; every other type
		// uses SystemRingListAdapter.
		if (type == 3) {
			// 第二页：彩铃列表
			DDListFragment f2 = new DDListFragment();
			f2.setOnItemClickListener(new ListClickListener.RingClickListenter(getActivity()));
            f2.setListAndAdapter(ringLists[1], new CailingListAdapter(getActivity()));
			fragments.add(f2);
		} else {
			// 第二页：系统铃声列表
			DDListFragment f2 = new DDListFragment();
			f2.setOnItemClickListener(new ListClickListener.RingClickListenter(getActivity()));
            f2.setListAndAdapter(ringLists[1], new SystemRingListAdapter(getActivity()));
			fragments.add(f2);
		}

		// Pages are nested inside this fragment, so they go through the child fragment manager.
		viewPager.setAdapter(new RingPagerAdapter(getChildFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Gives only the button at the selected position the selected text color.
				for (int i=0; i< tabButtons.length; i++) {
					DDLog.d(TAG, "i:" + i + "  arg0:" + position);
					tabButtons[i].setTextColor(getResources().getColor((i == position) ? R.drawable.home_list_button_text_selectcolor : R.drawable.home_list_button_text_color));
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Matrix matrix = new Matrix();
				matrix.setScale(scale, 1.0f);
				// Moves the indicator in proportion to the drag. Example: position 0, offset 0.5,
				// halfWidth 540 and margin 135 give 0 + 67 + 270 = 337 px, halfway between the two
				// tab positions 67 and 607.
				matrix.postTranslate(position * halfWidth + margin / 2 + (int)(positionOffset * halfWidth), 0);
				separatorView.setImageMatrix(matrix);
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		return view;
	}
	
	/**
	 * Returns the prebuilt instances from fragments rather than creating pages, and its count
	 * follows that list's size.
	 */
	private class RingPagerAdapter extends FragmentPagerAdapter {
		public RingPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}

	@Override
	public void onDestroy() {
		DDLog.d(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		DDLog.d(TAG, "onDestroyView");
		// Leaving the picker clears the setting flag and stops any preview still playing; the
		// service may be unbound, hence the null check.
		PlayerService.setInSettingRingtone(false);
		PlayerService ps = PlayerServiceUtil.getInstance().getService();
		if (null != ps){
			ps.stop();
		}
	}

	@Override
	public void onDetach() {
		DDLog.d(TAG, "onDetach");
		super.onDetach();
	}

	@Override
	public void onPause() {
		DDLog.d(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		DDLog.d(TAG, "onStop");
		super.onStop();
	}
}
