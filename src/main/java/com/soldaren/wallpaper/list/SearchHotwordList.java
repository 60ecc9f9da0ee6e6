/*
 * Loads the hot search words from the server as XML and keeps a file cache written in the same XML
 * shape, so one parser serves both the network and the cache. parseContent builds a DOM and
 * collects the txt attribute of each key element under the root. The inner HotwordCache reads its
 * file back through that same parseContent and writes the list out with an XmlSerializer. The
 * cache key comes from CacheKeyManager and the list id from WallpaperListManager.
 */
package com.soldaren.wallpaper.list;

import android.util.Xml;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.wallpaper.data.cache.CacheKeyManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class SearchHotwordList extends MelnodexList<String> {
    private static final String TAG = "SearchHotwordList";

    /**
     * An inner, non-static class so it can call the enclosing list's parseContent when reading the
     * cache file.
     */
    private class HotwordCache extends MelnodexCache<MyArrayList<String>> {
        HotwordCache(String key) {
            super(key);
        }

        @Override
        protected MyArrayList<String> onReadCache() {
            // A missing cache file is logged and yields null; the stream is closed in finally
            // whether or not parsing succeeded.
            FileInputStream inputStream = null;
            MyArrayList<String> list = null;
            try {
                inputStream = new FileInputStream(mCachePath + mCacheKey);
                list = parseContent(inputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return list;
        }

        @Override
        public boolean onWriteCache(MyArrayList<String> data) {
            // A null list writes nothing and reports failure.
            if (data == null) {
                return false;
            }

            boolean succeed;
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                // The output is a root element with a num attribute holding the word count,
                // followed by one key element per word that carries the word in its txt attribute;
                // two words give two key elements and num="2".
                serializer.startDocument("UTF-8", true);
                serializer.startTag("", "root");
                int len = data.size();
                serializer.attribute("", "num", String.valueOf(len));
                for (int i = 0; i < len; i++) {
                    String word = data.get(i);
                    serializer.startTag("", "key");
                    serializer.attribute("", "txt", word);
                    serializer.endTag("", "key");
                }
                serializer.endTag("", "root");
                serializer.endDocument();
                // The result of the file write decides the return value; any exception from the
                // serializer is logged and reported as false.
                succeed = FileUtils.writeString2SDCardFile(mCachePath + mCacheKey, writer.toString());
            } catch (Exception e) {
                DDLog.e(TAG, "onWriteCache: " + e.getMessage());
                succeed = false;
            }
            return succeed;
        }
    }

    public SearchHotwordList() {
        super(WallpaperListManager.LID_SEARCH_HOT_WORD_LIST);

        mCache = new HotwordCache(CacheKeyManager.getInstance().getSearchHotWordListKey());
    }

    @Override
    protected byte[] getListContent(boolean forceUpdate) {
        // forceUpdate is ignored: each call fetches the whole hot word list, with no paging.
        return AppDepend.Ins.provideDataManager().getHotKeyword().execute().getData();
    }

    @Override
    protected MyArrayList<String> parseContent(InputStream inputStream) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // 不展开实体引用，防止外部实体注入
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder;
        try {
            builder = factory.newDocumentBuilder();
            Document doc = builder.parse(inputStream);
            if (null == doc) {
                return null;
            }
            Element root = doc.getDocumentElement();
            if (null == root) {
                DDLog.d(TAG, "cannot find root node");
                return null;
            }
            // getElementsByTagName matches key elements at any depth under the root, not only its
            // direct children.
            NodeList keysNodeList = root.getElementsByTagName("key");
            if (null == keysNodeList) {
                DDLog.d(TAG, "cannot find node named \"key\"");
                return null;
            }
            MyArrayList<String> list = new MyArrayList<>();
            int len = keysNodeList.getLength();
            for (int i = 0; i < len; i++) {
                Node wordNode = keysNodeList.item(i);
                // One entry is added for each key element whatever getXmlNodeValue returns, so the
                // list size equals the number of key elements.
                String word = CommonUtils.getXmlNodeValue(wordNode.getAttributes(), "txt");
                list.add(word);
            }
            return list;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (SAXException e) {
            e.printStackTrace();
            return null;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return null;
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        } catch (DOMException e) {
            e.printStackTrace();
            return null;
        }
    }


}
