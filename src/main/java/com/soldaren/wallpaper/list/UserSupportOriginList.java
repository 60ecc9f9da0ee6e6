/*
 * Pages through the locally stored unlocked-original records and turns each page into list XML.
 * getListContent passes the id of the last loaded item, or -1 on refresh or when nothing is
 * loaded, to buildUnlockListXml. That method finds the id in the DAO's full list, takes up to
 * pageSize following entries, fetches their details as XML from the data manager and stamps a
 * hasmore attribute on the root. addData and addDataList write ids to OriginManager's set and the
 * DAO, then clear mData and call setForceOld on mCache.
 */
package com.soldaren.wallpaper.list;

import android.util.Xml;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.XmlUtils;
import com.soldaren.wallpaper.data.db.GreenDaoManager;
import com.soldaren.wallpaper.data.db.greendao.table.OriginUnlock;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.manager.OriginManager;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class UserSupportOriginList extends WallpaperList {
	private static final String LOG_TAG = "UserSupportOriginList";
	private static final int DEFAULT_PAGE_SIZE = 20;


	public UserSupportOriginList(int listId) {
		super(listId);

		setPageSize(DEFAULT_PAGE_SIZE);
	}


	/**
	 * 构建用户解锁原图列表xml
	 *
	 * @param lastId : 返回此id别一段开始的列表
	 * @param pageSize : 返回列表长度
	 */
	private byte[] buildUnlockListXml(int lastId, int pageSize) {
		// The whole table is read for every page; paging is done in memory on this list.
		List<OriginUnlock> unlockList = GreenDaoManager.getOriginUnlockDao().queryAll();

		// An empty table yields a list element with hasmore false rather than null, so the caller
		// sees an empty last page.
		if (unlockList == null || unlockList.size() == 0) {
			return buildEmptyListXml();
		}

		DDLog.d(LOG_TAG, "lastId == " + lastId + " pageSize == " + pageSize + " total size == " + unlockList.size());

		int start = 0;
		// Only a positive lastId resumes paging; -1 from a refresh starts at index 0. Example: ids
		// [5, 8, 9, 12] with lastId 8 stop at index 1, so start is 2.
		if (lastId > 0) {
			int index = 0;
			for (; index < unlockList.size(); index++) {
				OriginUnlock item = unlockList.get(index);
				if (item != null && item.getRes_id() == lastId) {
					break;
				}
			}

			// A lastId no longer in the table returns null instead of restarting from the top.
			if (index >= unlockList.size()) {
				return null;
			}

			start = index + 1;
		}

		boolean hasmore = false;
		List<Integer> idList = new ArrayList<>();
		// Null entries are skipped without using a page slot. Example: [5, 8, 9, 12] from start 2
		// with pageSize 2 takes 9 and 12 and leaves start at 4.
		while (start < unlockList.size() && pageSize > 0) {
			OriginUnlock item = unlockList.get(start);
			if (item != null) {
				idList.add(item.getRes_id());
				pageSize -= 1;
			}
			start += 1;
		}

		// hasmore is true whenever entries remain after the loop, even if every remaining entry is
		// null; in the example start 4 equals size 4, so it stays false.
		if (start < unlockList.size()) {
			hasmore = true;
		}

		DDLog.d(LOG_TAG, "idList size == " + idList.size() + " hasMore == " + hasmore);

		try {
			// The request runs synchronously; any failure in the request or parsing is logged and
			// the method falls through to return null.
			String content = AppDepend.Ins.provideDataManager().getResDetailList(idList, "xml").execute().getData();
			if (content != null) {
				Document doc = XmlUtils.getDocument(new ByteArrayInputStream(content.getBytes()));
				if (doc != null) {
					Element rootElement = doc.getDocumentElement();
					rootElement.setAttribute("hasmore", hasmore ? "true" : "false");
					return XmlUtils.docToString(doc).getBytes();
				}
			}
		} catch (Exception e) {
			DDLog.e(LOG_TAG, "onWriteCache: " + e.getMessage());
		}

		return null;
	}

	/**
	 * Writes an XML declaration and one empty list element with hasmore false; getBytes with no
	 * argument uses the platform default charset.
	 */
	private byte[] buildEmptyListXml() {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		//开始拼xml
		try {
			xmlSerializer.setOutput(writer);
			xmlSerializer.startDocument("UTF-8", true);

			//list
			xmlSerializer.startTag("", "list");
			xmlSerializer.attribute("", "hasmore", "false");
			xmlSerializer.endTag("", "list");

			xmlSerializer.endDocument();

			return writer.toString().getBytes();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	//实现数据添加
	public void addData(int id) {
		DDLog.d(LOG_TAG, "addData id == " + id);

		//加入到内存
		OriginManager.getInstance().putUnlockSet(id);

		//加入到数据库
		GreenDaoManager.getOriginUnlockDao().insert(id);

		//清空缓存
		if (mData != null) {
			mData.clear();
		}

		if (mCache != null) {
			mCache.setForceOld();
		}
	}

	/**
	 * 用于一次添加多个元素
	 * @param idList
	 */
	public void addDataList(List<Integer> idList) {
		DDLog.d(LOG_TAG, "addDataList");

		// Null or empty input does nothing. Memory and database writes finish on the caller's
		// thread before the cache is cleared, so a reload right after this returns sees them.
		if (idList != null && idList.size() > 0) {
			//加入到内存和数据库
			OriginManager.getInstance().putUnlockSet(idList);
			GreenDaoManager.getOriginUnlockDao().insert(idList);

			//清空缓存
			if (mData != null) {
				mData.clear();
			}

			if (mCache != null) {
				mCache.setForceOld();
			}
		}
	}

	//实现的是清空所有数据的功能
	public void clearData() {
		//清空缓存
		if (mData != null) {
			mData.clear();
		}

		if (mCache != null) {
			mCache.setForceOld();
		}
	}

	@Override
	protected byte[] getListContent(boolean isRefresh) {
		int lastId = -1;
		// A refresh always restarts from the first record, even when items are already loaded.
		if (mData != null && mData.size() > 0 && !isRefresh) {
			lastId = mData.get(mData.size() - 1).getDataid();
		}
		return buildUnlockListXml(lastId, mPageSize);
	}
}
