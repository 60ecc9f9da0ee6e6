/*
 * Loads the list of top-list entries on a pool thread, from the network or a cache file, and
 * notifies OBSERVER_TOP_LIST observers when a load succeeds. init creates the "toplist.tmp" cache,
 * fills the accepted types, then calls retriveData. When isCacheOutOfDate(6) is true the network
 * is tried first with the cache as fallback, otherwise the reverse. Both sources go through
 * parseTopList, and TopListCache writes the same root/item format that parseTopList reads.
 */
package com.soldaren.mod.list;

import android.util.Xml;

import com.soldaren.base.bean.TopListData;
import com.soldaren.common.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.ITopListObserver;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.MelnodexCache;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.util.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class TopListMgrImpl implements ITopListMgr {
	private static final String logTag = "TopListMgrImpl";
	private TopListCache cache;
	/**
	 * Types accepted by parseTopList; items of any other type are logged and dropped.
	 */
	private HashSet<String> supportedTypes;
	/**
	 * Set by the background load; a failed attempt stores null here, since each load assigns its
	 * result before checking it.
	 */
	private ArrayList<TopListData> topListData;
	private boolean dataReady;

	@Override
	public void init() {
		cache = new TopListCache("toplist.tmp");

		supportedTypes = new HashSet<>();
		supportedTypes.add("list");
		supportedTypes.add("collect");
		supportedTypes.add("artist");

		// Called after supportedTypes is filled, because the background parse reads it.
		retriveData();
	}

	@Override
	public void release() {
		// do nothing
	}

	@Override
	public boolean isDataReady() {
		return dataReady;
	}

	@Override
	public ArrayList<TopListData> getTopListData() {
		if (dataReady) {
			return topListData;
		} else {
			return null;
		}
	}

	/**
	 * Parses an XML stream into TopListData, keeping only supported types. It returns null on a
	 * parse failure and an empty list when no item elements exist.
	 */
	private ArrayList<TopListData> parseTopList(InputStream inputStream) {
		try {
			ArrayList<TopListData> dataList;
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
			if (document == null) {
				return null;
			}
			Element root = document.getDocumentElement();
			if (root == null) {
				DDLog.d(logTag, "cannot find root node");
				return null;
			}
			// getElementsByTagName matches item elements at any depth below the root, in document
			// order, so the root's own name is never checked.
			NodeList topListNodes = root.getElementsByTagName("item");
			if (topListNodes == null) {
				DDLog.d(logTag, "cannot find node named \"item\"");
				return null;
			} else {
				dataList = new ArrayList<TopListData>();
			}

			for (int i = 0; i < topListNodes.getLength(); i++) {
				Node node = topListNodes.item(i);
				NamedNodeMap attr = node.getAttributes();
				TopListData data = new TopListData();
				data.name = CommonUtils.getXmlNodeValue(attr, "name");
				// A missing type falls back to "", which is not in supportedTypes, so that item is
				// dropped; for example type="collect" is kept, while type="radio" is logged and
				// skipped.
				data.type = CommonUtils.getXmlNodeValue(attr, "type", "");
				data.id = CommonUtils.getXmlNodeIntValue(attr, "id", 0);
				if (supportedTypes.contains(data.type)) {
					dataList.add(data);
				} else {
					DDLog.w(logTag, "not support top list type:" + data.type);
				}
			}
			return dataList;
		} catch (IOException | SAXException | ParserConfigurationException
				| ArrayIndexOutOfBoundsException | DOMException e) {
			return null;
		}
	}

	private boolean loadFromCache() {
		topListData = cache.readCache();
		if (topListData != null) {
			DDLog.d(logTag, topListData.size() + " list. read from cache.");
			dataReady = true;

			// Observers are notified only after topListData and dataReady are set.
			MessageManager.getInstance().syncNotify(MessageID.OBSERVER_TOP_LIST, new MessageManager.Caller<ITopListObserver>() {
				@Override
				public void call() {
					ob.onDataUpdate();
				}
			});
			return true;
		}
		return false;
	}

	private boolean loadFromNetwork() {
		// 从网络获取到排行榜
		String url = "&type=gettabs";
		String additonalInfo = "&sp=" + CommonUtils.getServiceType().toString();
		byte[] result = HttpRequest.httpGetByte(url, additonalInfo);
		if (result != null) {
			topListData = parseTopList(new ByteArrayInputStream(result));
			if (topListData != null) {
				DDLog.d(logTag, topListData.size() + " keywords.");
				// The cache is written before notifying. TopListCache skips empty lists, so an
				// empty response still sets dataReady but leaves the old file.
				cache.writeCache(topListData);
				dataReady = true;
				MessageManager.getInstance().syncNotify(MessageID.OBSERVER_TOP_LIST, new MessageManager.Caller<ITopListObserver>() {
					@Override
					public void call() {
						ob.onDataUpdate();
					}
				});
				return true;
			}
		}
		return false;
	}

	public void retriveData() {
		if (topListData == null) {
			// Nothing is started once topListData holds a list; the load runs on a pool thread so
			// init returns immediately.
			DDThreadPool.runThread(new Runnable() {
				@Override
				public void run() {
					// Each branch tries the other source when the first one fails, so an outdated
					// cache still serves data when the network request fails.
					if (cache.isCacheOutOfDate(6)) {
						// 缓存不存在或者已过期
						if (!loadFromNetwork()) {
							// 缓存中读取
							loadFromCache();
						}
					} else {
						// cache 存在且未过期
						if (!loadFromCache()) {
							// 从网络中获取数据
							loadFromNetwork();
						}
					}
				}
			});
		}
	}

	public int getListSize() {
		if (topListData == null) {
			return 0;
		} else {
			return topListData.size();
		}
	}

	public ArrayList<TopListData> getData() {
		return topListData;
	}

	class TopListCache extends MelnodexCache<ArrayList<TopListData>> {
		TopListCache() {
			super();
		}

		TopListCache(String filepath) {
			super(filepath);
		}

		@Override
		public ArrayList<TopListData> readCache() {
			FileInputStream inFile;
			try {
				inFile = new FileInputStream(mCachePath + mCacheFile);
				try {
					return TopListMgrImpl.this.parseTopList(inFile);
				} finally {
					inFile.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void writeCache(ArrayList<TopListData> data) {
			// Null or empty lists return without writing, leaving any previous file in place.
			if (data == null || data.size() == 0) {
				return;
			}
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			try {
				serializer.setOutput(writer);
				// Write <?xml declaration with encoding (if encoding not null) and standalone flag (if standalone not null)
				serializer.startDocument("UTF-8", true);
				serializer.startTag("", "root");// root tag
				// 写入头文件
				serializer.attribute("", "num", String.valueOf(data.size()));
				for (int i = 0; i < data.size(); i++) {
					TopListData listData = data.get(i);
					serializer.startTag("", "item");
					serializer.attribute("", "name", listData.name);
					// Appending "" turns a null type into the text "null", which parseTopList
					// later rejects as unsupported.
					serializer.attribute("", "type", listData.type + "");
					serializer.attribute("", "id", listData.id + "");
					serializer.endTag("", "item");
				}
				serializer.endTag("", "root");//root tag
				serializer.endDocument();
				FileUtils.writeString2SDCardFile(mCachePath + mCacheFile, writer.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
