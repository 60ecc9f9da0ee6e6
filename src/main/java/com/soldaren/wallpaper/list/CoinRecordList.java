/*
 * Loads one user's coin transaction records for a single calendar month, page by page. The month
 * comes from a date field that defaults to the current time on the first request and can be
 * changed with setDate. getListContent sends the year, the 1-based month and the last loaded
 * record id, and parseContent reads the record array and hasmore flag.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.coin.CoinRecordData;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class CoinRecordList extends MelnodexList<CoinRecordData> {
	private final int userId;
	/**
	 * Null until setDate or the first request; only its year and month are used.
	 */
	private Date date;

	public CoinRecordList(int userId) {
		super(-1);
		this.userId = userId;
	}

	@Override
	protected byte[] getListContent(boolean isRefresh) {
		int preId = -1;

		// A refresh or an empty list sends -1 to start from the first record; otherwise paging
		// continues after the last loaded id.
		if (mData != null && mData.size() > 0) {
			if (!isRefresh) {
				preId = mData.get(mData.size() - 1).getId();
			}
		}

		if (date == null) {
			date = new Date();
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		int year = calendar.get(Calendar.YEAR);
		// Calendar months count from 0, so one is added: a date in March gives 3.
		int month = calendar.get(Calendar.MONTH) + 1;

		return AppDepend.Ins.provideDataManager()
				.getCoinBillList(userId, preId, year, month).execute().getData();
	}

	@Override
	protected MyArrayList<CoinRecordData> parseContent(InputStream inputStream) {
		MyArrayList<CoinRecordData> list = null;

		try {
			String result = IOUtils.convertStreamToString(inputStream);

			if (StringUtils.isEmpty(result)) {
				return null;
			}

			JSONObject jsonObject = new JSONObject(result);
			int err = JsonUtils.getInt(jsonObject, "err");
			JSONObject data = JsonUtils.getJsonObject(jsonObject, "data");

			// A nonzero err or missing data leaves list null; an unmappable record array also
			// returns null; hasmore is false when absent.
			if (err == 0 && data != null) {
				String records = JsonUtils.getString(data, "record"); // 获取到表示record列表的json字符串
				list = GsonUtils.jsonToMyList(records, CoinRecordData.class);

				if (list != null) {
					list.hasMore = JsonUtils.getBoolean(data, "hasmore", false);
				} else {
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}


		return list;
	}

	/**
	 * Takes effect on the next request; loaded records and the last id used for paging are left as
	 * they are.
	 */
	public void setDate(Date date) {
		this.date = date;
	}
}
