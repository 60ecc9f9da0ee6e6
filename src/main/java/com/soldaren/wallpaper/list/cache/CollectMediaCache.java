package com.soldaren.wallpaper.list.cache;

import android.util.Xml;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.XmlUtils;
import com.soldaren.wallpaper.data.parser.WallpaperXmlParse;
import com.soldaren.wallpaper.model.BaseData;

import java.io.FileInputStream;
import java.io.StringWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * 收藏的图片、视频列表缓存。
 * 使用通用的壁纸xml格式（{@link WallpaperXmlParse}）保存，读取时可以还原出各自的资源类型。
 */
public class CollectMediaCache extends MelnodexCache<MyArrayList<BaseData>> {
    private static final String TAG = "CollectMediaCache";

    private final WallpaperXmlParse xmlParser = new WallpaperXmlParse();

    public CollectMediaCache(String cacheKey) {
        super(cacheKey);
    }

    @Override
    protected MyArrayList<BaseData> onReadCache() {
        try {
            Document doc = XmlUtils.getDocument(new FileInputStream(mCachePath + mCacheKey));
            if (doc == null) {
                return null;
            }
            Element root = doc.getDocumentElement();
            if (root == null) {
                return null;
            }
            String baseURL = root.getAttribute("baseurl");
            xmlParser.setBaseURL(baseURL);

            MyArrayList<BaseData> list = new MyArrayList<>();
            NodeList nodeList = root.getChildNodes();
            if (nodeList != null) {
                for (int i = 0; i < nodeList.getLength(); i++) {
                    BaseData data = xmlParser.parse(nodeList.item(i));
                    if (data != null) {
                        list.add(data);
                    }
                }
            }
            list.hasMore = "true".equalsIgnoreCase(root.getAttribute("hasmore"));
            list.baseURL = baseURL;
            return list;
        } catch (Exception e) {
            DDLog.e(TAG, "onReadCache: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected boolean onWriteCache(MyArrayList<BaseData> list) {
        if (list == null) {
            return false;
        }
        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "list");
            serializer.attribute("", "num", String.valueOf(list.size()));
            serializer.attribute("", "hasmore", String.valueOf(list.hasMore));
            serializer.attribute("", "baseurl", list.baseURL == null ? "" : list.baseURL);
            for (BaseData data : list) {
                if (data != null) {
                    xmlParser.serialize(data, serializer);
                }
            }
            serializer.endTag("", "list");
            serializer.endDocument();
            return FileUtils.writeString2SDCardFile(mCachePath + mCacheKey, writer.toString());
        } catch (Exception e) {
            DDLog.e(TAG, "onWriteCache: " + e.getMessage());
            return false;
        }
    }
}
