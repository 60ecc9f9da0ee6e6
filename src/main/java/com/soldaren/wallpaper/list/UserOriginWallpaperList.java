/*
 * Builds the list of unlocked original wallpapers from ids stored in the local database and
 * fetches their details from the server one page at a time. getListContent passes the dataid of
 * the last loaded item as a cursor. buildUnlockedListContent finds that id in the database order
 * and takes up to a page of ids after it. It then requests their XML details and overwrites the
 * root's hasmore with a value computed locally. The add and clear methods update the in-memory set
 * and the database, then empty mData and mark the cache old so the next load starts from the first
 * page.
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

/**
 * 已解锁高清图列表，本地没有已解锁记录时返回空的xml；否则返回批量查询返回的结果（xml），并追加 hasmore 属性<br>
 * 列表来自本地数据库中已解锁的高清图id
 */
public class UserOriginWallpaperList extends WallpaperList {
	private static final String logTag2 = UserOriginWallpaperList.class.getSimpleName();

	/**
	 * Applied in the constructor, so each request covers at most 20 database rows.
	 */
	private static final int defaultPageSize = 20;

	public UserOriginWallpaperList() {
		super(999999977);
		setPageSize(defaultPageSize);
	}

	/**
	 * 生成一个空的xml
	 * @return byte[]
	 */
	private byte[] buildEmptyListXml() {
		// Produces a single list element with hasmore="false" and no children, which reads back as
		// an empty list that has no further pages.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "list");
			serializer.attribute("", "hasmore", "false");
			serializer.endTag("", "list");
			serializer.endDocument();
			return writer.toString().getBytes();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 生成已解锁高清图壁纸xml
	 * @param lastId 从此id之后开始查找
	 * @param pageSize 一页的大小
	 * @return byte[] 壁纸xml
	 */
	private byte[] buildUnlockedListContent(int lastId, int pageSize) {
		// The cursor search below compares positions across calls, so paging depends on queryAll
		// giving rows in the same order each time.
		List<OriginUnlock> db_list = GreenDaoManager.getOriginUnlockDao().queryAll();

		if (db_list == null || db_list.size() == 0) {
			return buildEmptyListXml();
		}

		DDLog.d(logTag2, "lastId == " + lastId + " pageSize == " + pageSize + " total size == " + db_list.size());

		boolean hasMore = false;

		// 根据页大小构造 idlist
		int index = 0;
		// Only a positive cursor is searched; the -1 of a first page starts at index 0.
		if (lastId > 0) {
			// 找到上次最后一条在db list 中的位置
			for (; index < db_list.size(); index++) {
				OriginUnlock item = db_list.get(index);
				if (item != null && item.getRes_id() == lastId) {
					break;
				}
			}

			// If the cursor id is no longer in the database, no page is produced.
			if (index >= db_list.size()) {
				return null;
			}

			// Steps past the cursor row so it is not returned a second time.
			index++;
		}

		List<Integer> idList = new ArrayList<>();

		// Null rows are skipped without using up the page budget. Example: with 25 rows and the
		// cursor at index 19, indexes 20 to 24 are taken, index ends at 25, and hasMore stays
		// false.
		while (index < db_list.size() && pageSize > 0) {
			OriginUnlock item = db_list.get(index);
			if (item == null) {
				index++;
				continue;
			}

			idList.add(item.getRes_id());

			index++;
			pageSize--;
		}

		if (index < db_list.size()) {
			hasMore = true;
		}

		DDLog.d(logTag2, "idList size == " + idList.size() + " hasMore == " + hasMore);

		// 获取批量信息之后，再追加 hasMore 属性
		try {
			String xml_detail = AppDepend.Ins.provideDataManager().getResDetailList(idList, "xml").execute().getData();
			if (xml_detail == null) {
				return null;
			}

			Document doc = XmlUtils.getDocument(new ByteArrayInputStream(xml_detail.getBytes()));
			if (doc != null) {
				Element ele = doc.getDocumentElement();
				// The server's own hasmore, if any, is replaced by the local count, since only the
				// database knows whether more unlocked ids remain.
				ele.setAttribute("hasmore", hasMore ? "true" : "false");
				return XmlUtils.docToString(doc).getBytes();
			}
		} catch (Exception e) {
			DDLog.e(logTag2, "onWriteCache: " + e.getMessage());
		}

		// Reached when the details call returns nothing, the XML cannot be parsed, or the call
		// throws.
		return null;
	}

	/**
	 * 已解锁高清壁纸id列表
	 * 只支持新增，不支持删除
	 * @param id 壁纸id
	 */
	public void addData(int id) {
		DDLog.d(logTag2, "addData id == " + id);

		// 数据同步到内存和数据库中
		OriginManager.getInstance().putUnlockSet(id);
		// The memory set and the database are both updated before the list is cleared, so a reload
		// includes the new id.
		GreenDaoManager.getOriginUnlockDao().insert(id);

		if (mData != null) {
			mData.clear();
		}

		// An empty mData makes the next getListContent use cursor -1, which restarts at the first
		// unlocked id.
		if (mCache != null) {
			mCache.setForceOld();
		}
	}

	/**
	 * 已解锁高清壁纸id列表
	 * 增加数据，插入数据库完成后再清除列表
	 * @param ids 待增加数据列表
	 */
	public void addDataList(List<Integer> ids) {
		DDLog.d(logTag2, "addDataList");

		// A null or empty list does nothing, and the loaded list is not cleared.
		if (ids == null || ids.size() <= 0) return;

		// The inserts run on the calling thread and finish before the list is cleared, so a
		// reload right after this returns sees them.
		// 同步到内存和数据库中
		OriginManager.getInstance().putUnlockSet(ids);
		GreenDaoManager.getOriginUnlockDao().insert(ids);

		if (mData != null) {
			mData.clear();
		}

		if (mCache != null) {
			mCache.setForceOld();
		}
	}

	/**
	 * 清除列表
	 */
	public void clearData() {
		// Only drops the loaded page and marks the cache old; the unlocked rows in the database
		// stay.
		if (mData != null) {
			mData.clear();
		}

		if (mCache != null) {
			mCache.setForceOld();
		}
	}

	/**
	 * 获取列表内容，根据本地已解锁的高清图id查询
	 * @param isFirstPage 是否是第一页
	 * @return byte[]
	 */
	@Override
	protected byte[] getListContent(boolean isFirstPage) {
		int lastID = -1;

		// The cursor is the last item's dataid, which buildUnlockedListContent matches against
		// each row's Res_id.
		if (mData != null && mData.size() > 0 && !isFirstPage) {
			lastID = mData.get(mData.size() - 1).getDataid();
		}

		return buildUnlockedListContent(lastID, mPageSize);
	}
}
