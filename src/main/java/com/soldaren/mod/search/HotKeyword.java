/*
 * Loads the list of hot search keywords on a pool thread, from the network or the "hotkey.tmp"
 * cache file, and notifies OBSERVER_SEARCH_HOT_WORD observers when a load succeeds. retriveData
 * chooses the order. When isCacheOutOfDate(24) is true the network is tried first with the cache
 * as fallback, otherwise the cache is tried first. Both sources pass through parseKeywords, and
 * HotKeywordCache writes the same root/key format with txt, new and trend attributes that
 * parseKeywords reads.
 */
package com.soldaren.mod.search;

import android.util.Xml;

import com.soldaren.common.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.ISearchHotWordObserver;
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

public class HotKeyword {
	private HotKeywordCache cache;
	private static final String logTag = "HotKeyword";
	private boolean dataReady;
	/**
	 * Null until a load succeeds; a failed attempt also stores null here, since each load assigns
	 * its result before checking it.
	 */
	private ArrayList<HotKeywordData> keywords;

	public HotKeyword() {
		cache = new HotKeywordCache("hotkey.tmp");
	}

	/**
	 * Turns every key element below the root into a HotKeywordData, with no filtering. It returns
	 * null on a parse failure and an empty list when no key elements exist.
	 */
	private ArrayList<HotKeywordData> parseKeywords(InputStream inputStream) {
		try {
			ArrayList<HotKeywordData> keywordList = null;
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
			if (document == null) {
				return null;
			}
			Element root = document.getDocumentElement();
			if (root == null) {
				DDLog.d(logTag, "cannot find root node");
				return null;
			}
			NodeList topListNodes = root.getElementsByTagName("key");
			if (topListNodes == null) {
				DDLog.d(logTag, "cannot find node named \"key\"");
				return null;
			} else {
				keywordList = new ArrayList<HotKeywordData>();
			}

			for (int i = 0; i < topListNodes.getLength(); i++) {
				Node node = topListNodes.item(i);
				NamedNodeMap attr = node.getAttributes();
				HotKeywordData data = new HotKeywordData();
				data.mKeyword = CommonUtils.getXmlNodeValue(attr, "txt");
				// new and trend are parsed as ints, with 0 passed as the fallback.
				data.mNew = CommonUtils.getXmlNodeIntValue(attr, "new", 0);
				data.mTrend = CommonUtils.getXmlNodeIntValue(attr, "trend", 0);
				keywordList.add(data);
			}
			return keywordList;
		} catch (IOException | SAXException | ParserConfigurationException | ArrayIndexOutOfBoundsException | DOMException e) {
			return null;
		}
	}

	private boolean loadFromCache() {
		keywords = cache.readCache();
		if (keywords != null) {
			DDLog.d(logTag, keywords.size() + " keywords. read from cache.");
			// Observers are notified only after keywords and dataReady are set.
			dataReady = true;
			MessageManager.getInstance().syncNotify(MessageID.OBSERVER_SEARCH_HOT_WORD, new MessageManager.Caller<ISearchHotWordObserver>() {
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
		// 从网络获取热词
		byte[] result = HttpRequest.httpGetHotKeyword();
		if (result != null) {
			keywords = parseKeywords(new ByteArrayInputStream(result));
			if (keywords != null) {
				DDLog.d(logTag, keywords.size() + " keywords.");
				cache.writeCache(keywords);
				dataReady = true;
				MessageManager.getInstance().syncNotify(MessageID.OBSERVER_SEARCH_HOT_WORD, new MessageManager.Caller<ISearchHotWordObserver>() {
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

	/**
	 * Returns keywords without checking dataReady; SearchMgrImpl does that check.
	 */
	public ArrayList<HotKeywordData> getData() {
		return keywords;
	}

	public int getListSize() {
		if (keywords == null) {
			return 0;
		} else {
			return keywords.size();
		}
	}

	public boolean isDataReady() {
		return dataReady;
	}

	public void retriveData() {
		if (keywords == null) {
			// Nothing is started once keywords holds a list; the load runs on a pool thread so the
			// caller returns at once.
			DDThreadPool.runThread(new Runnable() {
				@Override
				public void run() {
					// Whichever source is tried first, the other is used when it fails, so an
					// outdated cache still serves data when the network fails.
					if (cache.isCacheOutOfDate(24)) {
						// 缓存不存在或者已过期
						if (loadFromNetwork() == false) {
							// 缓存中读取
							loadFromCache();
						}
					} else {
						// cache 存在且未过期
						if (loadFromCache() == false) {
							// 从网络中获取数据
							loadFromNetwork();
						}
					}
				}
			});
		}
	}

	class HotKeywordCache extends MelnodexCache<ArrayList<HotKeywordData>> {
		HotKeywordCache() {
			super();
		}

		HotKeywordCache(String filename) {
			super(filename);
		}

		@Override
		public ArrayList<HotKeywordData> readCache() {
			FileInputStream inFile = null;
			try {
				inFile = new FileInputStream(mCachePath + mCacheFile);
				// The finally block below closes the stream after parseKeywords returns or throws.
				return parseKeywords(inFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (inFile != null) {
					try {
						inFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		public void writeCache(ArrayList<HotKeywordData> data) {
			// Only null is rejected; an empty list still writes a root with num="0" and no key
			// children, unlike the top-list cache.
			if (data == null) {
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
					HotKeywordData keyword = data.get(i);
					serializer.startTag("", "key");
					serializer.attribute("", "txt", keyword.mKeyword);
					serializer.attribute("", "new", keyword.mNew + "");
					serializer.attribute("", "trend", keyword.mTrend + "");
					serializer.endTag("", "key");
				}
				serializer.endTag("", "root");//root tag
				serializer.endDocument();
				// The file is written only after the document is complete, so any exception above
				// leaves the old file untouched.
				FileUtils.writeString2SDCardFile(mCachePath + mCacheFile, writer.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
