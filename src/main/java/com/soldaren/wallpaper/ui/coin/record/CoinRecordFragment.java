/*
 * Shows a paged, refreshable list of coin records for one list type and one month. newInstance
 * stores the type in the arguments and onCreate reads it back. getList then builds the
 * CoinRecordList from that type and the selected month. Tapping the month label opens a
 * year-and-month picker, and confirming a new choice updates the list's date, forces a reload and
 * rewrites the label. Tapping a row opens CoinRecordDialog for that record.
 */
package com.soldaren.wallpaper.ui.coin.record;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.CoinRecordList;
import com.soldaren.wallpaper.model.coin.CoinRecordData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@StatisticsPage("多多币记录")
public class CoinRecordFragment extends BaseListFragment<CoinRecordList, CoinRecordAdapter> {
	private static final String billListTypeKey = "KEY_BILL_LIST_TYPE";
	/**
	 * Stays -1 when no arguments or no type key were given.
	 */
	private int listType = -1;
	@SuppressLint("SimpleDateFormat")
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月");
	/**
	 * Starts at the current moment, is replaced by each date the picker returns, and is passed to
	 * the list in getList and updateDateAndReload.
	 */
	private Date selectedDate = new Date();
	private TimePickerView pickerView;
	private TextView dateTextView;
	
	public static CoinRecordFragment newInstance(int type) {
		CoinRecordFragment fragment = new CoinRecordFragment();
		Bundle args = new Bundle();
		args.putInt(billListTypeKey, type);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected boolean isCanLoadMore() {
		return true;
	}
	
	@Override
	protected boolean isCanRefresh() {
		return true;
	}
	
	@Override
	protected boolean isLazyLoadData() {
		return true;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_fragment_coin_record;
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		dateTextView = mView.findViewById(R.id.select_date_tv);
		dateTextView.setText(dateFormat.format(selectedDate));
		mView.findViewById(R.id.select_date_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rapid repeat taps are dropped before any picker is built.
				if (CommonUtils.isFastClick()) {
					return;
				}
				showDatePicker();
			}
		});
	}
	
	@Override
	protected CoinRecordList getList() {
		// The list takes listType and selectedDate as they are now; later month changes reach this
		// same list through setDate.
		CoinRecordList recordList = new CoinRecordList(listType);
		recordList.setDate(selectedDate);
		return recordList;
	}
	
	@Override
	protected CoinRecordAdapter getAdapter() {
		return new CoinRecordAdapter(mActivity, mList);
	}
	
	@Override
	protected IAdapterNativeAd getAdapterNativeAd() {
		return null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			listType = args.getInt(billListTypeKey, -1);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismissing here keeps a picker dialog from outliving the views it was opened from.
		dismissPicker();
	}
	
	@Override
	protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
		super.onItemClick(view, holder, position);
		if (CommonUtils.isFastClick()) {
			return;
		}
		// The bounds check skips positions that do not map into the list, such as RecyclerView's
		// -1 for a holder being removed.
		if (mList != null && position >= 0 && position < mList.getListSize()) {
			CoinRecordData data = (CoinRecordData) mList.getListData(position);
			if (data != null) {
				// The cast requires the hosting activity to be a FragmentActivity, whose fragment
				// manager the dialog uses.
				CoinRecordDialog.show((FragmentActivity) mActivity, data);
			}
		}
	}
	
	private void showDatePicker() {
		// Any picker still open is closed and forgotten before a new one is built.
		dismissPicker();
		//时间选择器
		Calendar startDate = Calendar.getInstance();
		// The earliest selectable day is January 1 of the year set here; the latest is today.
		startDate.set(2021, Calendar.JANUARY, 1);
		Calendar endDate = Calendar.getInstance();
		endDate.setTime(new Date());
		Calendar now = Calendar.getInstance();
		now.setTime(selectedDate);
		// Only the year and month wheels are shown (the first two flags), five items are visible,
		// outside taps do not cancel, and the wheels open at selectedDate.
		TimePickerBuilder builder = new TimePickerBuilder(mActivity, this::onDateSelected)
			.setDate(now)
			.setRangDate(startDate, endDate)
			.setContentTextSize(18)
			.setOutSideCancelable(false)
			.setGravity(Gravity.CENTER)
			.setType(new boolean[]{true, true, false, false, false, false})
			.setLabel("年", "月", "日", "时", "分", "秒")
			.setItemVisibleCount(5)
			.setLineSpacingMultiplier(2f)
			.setTextColorCenter(ContextCompat.getColor(mActivity, R.color.wallpaperdd_text_black_1_color))
			.setTextXOffset(0, 0, 0, 0, 0, 0)
			.isCenterLabel(false)
			.setDividerColor(ContextCompat.getColor(mActivity, R.color.common_color_transparent))
			.isDialog(true);
		// The custom layout supplies its own buttons, so its left and right buttons are wired to
		// cancel and confirm here.
		builder.setLayoutRes(R.layout.wallpaperdd_dialog_pickerview_time_ddcoin, (v) -> {
			bindPickerButtons(v);
		});
		pickerView = builder.build();
		pickerView.show();
	}
	
	private void bindPickerButtons(View customView) {
		customView.findViewById(R.id.leftButton).setOnClickListener(this::onCancelClick);
		customView.findViewById(R.id.rightButton).setOnClickListener(this::onConfirmClick);
	}
	
	private void onCancelClick(View view) {
		pickerView.dismiss();
	}
	
	private void onConfirmClick(View view) {
		// returnData hands the wheels' date to onDateSelected before the dialog closes; cancel
		// skips it, so the month stays unchanged.
		pickerView.returnData();
		pickerView.dismiss();
	}
	
	private void onDateSelected(Date date, View view) {
		// The comparison is by object reference, so any Date object other than the current one,
		// even in the same month, triggers a reload.
		if (selectedDate != date) {
			selectedDate = date;
			updateDateAndReload();
		}
	}
	
	private void updateDateAndReload() {
		if (selectedDate != null) {
			mList.setDate(selectedDate);
			// The reload runs after setDate so it uses the new month; the label is updated only
			// while the view still exists.
			mList.forceRetrieveData();
			if (dateTextView != null) {
				dateTextView.setText(dateFormat.format(selectedDate));
			}
		}
	}
	
	private void dismissPicker() {
		if (pickerView != null) {
			if (pickerView.isShowing()) {
				pickerView.dismiss();
			}
			// Cleared so the next showDatePicker builds a fresh picker.
			pickerView = null;
		}
	}
}
