/*
 * Pager adapter that builds one fragment per TabFragmentData entry and uses each entry's name as
 * its tab title.
 */
package com.soldaren.template.ui.aetemp;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.soldaren.common.ui.adapter.SimpleTabData;
import com.soldaren.wallpaper.model.TabFragmentData;

import java.util.List;

public class AERecordTabAdapter extends FragmentStatePagerAdapter {
	protected List<? extends TabFragmentData> mTabFragmentDataList;

	public AERecordTabAdapter(FragmentManager fm, List<? extends TabFragmentData> dataList){
		super(fm);
		mTabFragmentDataList = dataList;
	}

	@Override
	public int getCount() {
		if (mTabFragmentDataList == null) {
			return 0;
		}
		return mTabFragmentDataList.size();
	}

	@Override
	public Fragment getItem(int position) {

		return mTabFragmentDataList.get(position).getInstance();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Entries must be SimpleTabData or this cast throws; a null entry gives an empty title.
		SimpleTabData data = (SimpleTabData)mTabFragmentDataList.get(position);
		if (data == null) {
			return "";
		} else {
			return data.getName();
		}
	}

	@Override
	public int getItemPosition(@NonNull Object object) {
		// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so
		// changes to the list show up.
		return PagerAdapter.POSITION_NONE;
	}

}
