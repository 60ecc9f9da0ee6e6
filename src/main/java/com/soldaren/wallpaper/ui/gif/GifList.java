/*
 * Loads a paged list of GIF entries from the data manager, parses the XML into GifListData items,
 * and caches the list to a file as XML of the same shape. getListContent requests the page that
 * follows what is already loaded. parseContent turns the response or the cache file into a list
 * that carries hasMore and baseURL. The inner GifCache reads the file back through that same
 * parser and writes it with an XmlSerializer. The cache file name is built from the list id and
 * the label, so each label of one list keeps its own cache.
 */
package com.soldaren.wallpaper.ui.gif;

import android.util.Xml;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class GifList extends MelnodexList<GifListData> {
    private static final String logTag = "GifList";
    /**
     * A null label from the constructor becomes the empty string, and the value is sent with every
     * page request.
     */
    private String label = "";    // 只缓存对应label的数据，为空时缓存所有的数据

    public GifList(int id, String labelName) {
        super(id);
        label = (labelName != null) ? labelName : "";

        // For example, id 12 with label "cat" gives "12_lbcat.list.tmp", and with no label the
        // name is "12.list.tmp".
        String cacheName = "" + id;
        if(!label.isEmpty()){
            cacheName = cacheName + "_lb" + label;
        }
        cacheName += ".list.tmp";
        mCache = new GifCache(cacheName);
    }

    @Override
    protected byte[] getListContent(boolean isRefresh) {
        // The page index is the number of whole pages already loaded: 45 items with a page size of
        // 20 give 45/20 = 2. A refresh or a null mData starts at page 0.
        int pageNum = 0;
        // 计算起始页
        if (mData != null && !isRefresh) {
            pageNum = mData.size() / mPageSize;
        }
        // The response data is cast to byte[], so data of any other type throws ClassCastException
        // here.
        return (byte[]) AppDepend.Ins.provideDataManager()
                                            .getGifList(mID, pageNum, mPageSize, label).execute().getData();
    }

    @Override
    protected MyArrayList<GifListData> parseContent(InputStream contentStream) {
        DocumentBuilderFactory factory = null;
        DocumentBuilder builder = null;
        Document document = null;
        MyArrayList<GifListData> listwp = null;

        try {
            factory = DocumentBuilderFactory.newInstance();
            if (factory == null){
                return null;
            }
            // 禁止DOCTYPE与外部实体，防止XXE
            try {
                // Documents that contain a DOCTYPE declaration are rejected. A parser that does
                // not know this feature throws, and parsing then continues without it.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // 当前解析器不支持该特性
            }
            // Entity references are kept as nodes instead of being replaced by their text.
            factory.setExpandEntityReferences(false);
            builder = factory.newDocumentBuilder();
            if (builder == null) {
                return null;
            }
            document = builder.parse(contentStream);
            if (document == null) {
                return null;
            }
            Element root = document.getDocumentElement();
            if (root == null) {
                return null;
            }

            NodeList rootChilds = root.getChildNodes();
            if (rootChilds == null) {
                return null;
            }

            listwp = new MyArrayList<GifListData>();

            // getAttribute returns an empty string for a missing attribute, so hasMore becomes
            // false and baseURL becomes empty when the root lacks these attributes.
            String attr = root.getAttribute("hasmore");
            listwp.hasMore = attr.equalsIgnoreCase("true");

            attr = root.getAttribute("baseurl");
            listwp.baseURL = attr;

            DDLog.d(logTag,  "parseContent: listwp size = " + listwp.size());

            // Only direct children named gif, in any letter case, become items, and they keep
            // document order. Text nodes and other elements are skipped before their attributes
            // are read.
            for (int i = 0; i < rootChilds.getLength(); i++) {
                String nodeName = rootChilds.item(i).getNodeName();
                NamedNodeMap attrs = rootChilds.item(i).getAttributes();

                if ("gif".equalsIgnoreCase(nodeName)) {
                    GifListData dataGif = new GifListData();

                    String value = CommonUtils.getXmlNodeValue(attrs, "name");
                    dataGif.setName(value);

                    value = CommonUtils.getXmlNodeValue(attrs, "thumblink");
                    dataGif.setThumblink(value);

                    value = CommonUtils.getXmlNodeValue(attrs, "link");
                    dataGif.setLink(value);

                    value = CommonUtils.getXmlNodeValue(attrs, "downnum");
                    // The numeric fields pass 0 as the fallback value to the converter.
                    dataGif.setDownnum(ConvertUtils.convertToInt(value, 0));

                    value = CommonUtils.getXmlNodeValue(attrs, "id");
                    dataGif.setId(value);

                    value = CommonUtils.getXmlNodeValue(attrs, "uploader");
                    dataGif.setUploader(value);

                    value = CommonUtils.getXmlNodeValue(attrs, "width");
                    dataGif.setWidth(ConvertUtils.convertToFloat(value, 0));

                    value = CommonUtils.getXmlNodeValue(attrs, "height");
                    dataGif.setHeight(ConvertUtils.convertToFloat(value, 0));

                    // 如果thumblink 或者 link 不是以http开头，则是相对路径，要加上前缀
                    value = dataGif.getThumblink();
                    if (value != null && !value.startsWith("http://") && !value.startsWith("https://")) {
                        dataGif.setThumblink(listwp.baseURL + value);
                    }
                    value = dataGif.getLink();
                    if (value != null && !value.startsWith("http://") && !value.startsWith("https://")) {
                        dataGif.setLink(listwp.baseURL + value);
                    }

                    listwp.add(dataGif);
                }
            }
        } catch(Exception e) {
            return null;
        } finally {
            if (contentStream != null) {
                try {
                    contentStream.close();
                } catch(IOException e) {
                }
            }
        }
        return listwp;
    }

    /**
     * The cache file lives at mCachePath + mCacheKey. Reading goes through parseContent, so the
     * cached list and a fetched list are read by the same parser.
     */
    private class GifCache extends MelnodexCache<MyArrayList<GifListData>>{

        GifCache(String fileName) {
            super(fileName);
        }

        @Override
        public MyArrayList<GifListData> onReadCache() {
            try {
                // parseContent closes this stream itself.
                FileInputStream cacheStream = new FileInputStream(mCachePath + mCacheKey);
                return GifList.this.parseContent(cacheStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public boolean onWriteCache(MyArrayList<GifListData> writeCache) {
            // A null list writes nothing and reports failure.
            if (writeCache == null)
                return false;

            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                // The whole document is built in a StringWriter and written to the file in one
                // call at the end. A serializer error therefore leaves any earlier cache file
                // untouched and returns false.
                serializer.startDocument("UTF-8", true);
                serializer.startTag("", "list");
                // num is written, but parseContent reads only hasmore and baseurl from the root.
                serializer.attribute("", "num", String.valueOf(writeCache.size()));
                serializer.attribute("", "hasmore", String.valueOf(writeCache.hasMore));
                serializer.attribute("", "baseurl", writeCache.baseURL);

                for (int i = 0; i < writeCache.size(); i++) {
                    GifListData tmp = writeCache.get(i);
                    serializer.startTag("", "gif");
                    serializer.attribute("", "name", tmp.getName());
                    serializer.attribute("", "thumblink", tmp.getThumblink());
                    serializer.attribute("", "link", tmp.getLink());
                    serializer.attribute("", "downnum", String.valueOf(tmp.getDownnum()));
                    serializer.attribute("", "id", tmp.getId());
                    serializer.attribute("", "uploader", tmp.getUploader());
                    // Width and height are written as the text form of their float values and read
                    // back through convertToFloat with 0 as the fallback.
                    String value = ConvertUtils.convertToString(Float.valueOf(tmp.getWidth()), "0");
                    serializer.attribute("", "width", value);
                    value = ConvertUtils.convertToString(Float.valueOf(tmp.getHeight()), "0");
                    serializer.attribute("", "height", value);
                    serializer.endTag("", "gif"); // 注意结束一个节点
                }
                serializer.endTag("", "list");
                serializer.endDocument();
                return FileUtils.writeString2SDCardFile(mCachePath+mCacheKey, writer.toString());
            } catch (Exception e) {
                DDLog.e(logTag, "onWriteCache: " + e.getMessage());
                return false;
            }
        }
    }
}
