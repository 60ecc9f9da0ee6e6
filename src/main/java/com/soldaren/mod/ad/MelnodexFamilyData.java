/*
 * Loads a list of software entries from XML, from the network or from a FileCache, and exposes the
 * entries by index. retriveData does the loading on a new thread. When FileCache reports the cache
 * out of date it prefers the network, otherwise the cache, and it falls back to the other source.
 * Results travel as Handler messages, so softList, retrieving and retrieveFailed are updated and
 * the observer is called inside handleMessage. The file name chooses both the cache file and which
 * request is sent.
 */
package com.soldaren.mod.ad;

import android.os.Handler;
import android.os.Message;

import com.soldaren.base.bean.MelnodexSoftData;
import com.soldaren.common.log.DDLog;
import com.soldaren.core.observers.IDataObserver;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MelnodexFamilyData {
    private static final String logTag = "MelnodexFamilyData";
    private ArrayList<MelnodexSoftData> softList;

    private FileCache cache;
    private IDataObserver observer = null;

    private boolean retrieving = false;
    private boolean retrieveFailed = false;

    private String fileName;
    public static final int MESSAGE_SUCCESS_RETRIVE_DATA = 0;
    public static final int MESSAGE_FAIL_RETRIEVE_DATA = 1;
    public static final int MESSAGE_SUCCESS_RETRIEVE_CACHE = 2;

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this object; that thread needs a Looper, and every state update below runs on it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DDLog.d(logTag, "Thread ID: " + Thread.currentThread().getName());
            switch (msg.what) {
                case MESSAGE_SUCCESS_RETRIVE_DATA:
                    softList = (ArrayList<MelnodexSoftData>) msg.obj;
                    retrieving = false;
                    retrieveFailed = false;
                    break;
                case MESSAGE_FAIL_RETRIEVE_DATA:
                    retrieving = false;
                    retrieveFailed = true;
                    break;
                case MESSAGE_SUCCESS_RETRIEVE_CACHE:
                    softList = (ArrayList<MelnodexSoftData>) msg.obj;
                    retrieving = false;
                    retrieveFailed = false;
                    break;
            }
            // The observer is called for every message kind, with null data and the message code
            // as the second argument.
            if (observer != null) {
                observer.onDataUpdate(null, msg.what);
            }
        }
    };


    public MelnodexFamilyData() {
        // The default file name also selects the family request in loadFromNetwork; any other name
        // uses the ad request.
        this("melnodex_family.tmp");
    }

    public MelnodexFamilyData(String fileName) {
        cache = new FileCache(fileName);
        this.fileName = fileName;
    }

    // 读失败返回 false
    private boolean loadFromCache() {
        // This local hides the field; the field is set only when the handler processes the
        // message.
        ArrayList<MelnodexSoftData> softList = (ArrayList<MelnodexSoftData>) cache.readCache();
        if (softList != null) {
            DDLog.d(logTag, softList.size() + " softwares in family. read from cache.");
            Message msg = handler.obtainMessage(MESSAGE_SUCCESS_RETRIEVE_CACHE, softList);
            handler.sendMessage(msg);
            return true;
        }
        return false;
    }

    // 如果通过网络获得数据并成功解析，则写缓存，并且给handler发送消息
    // 读失败返回 false
    private boolean loadFromNetwork() {
        // 获得
        ArrayList<MelnodexSoftData> softList;
        byte[] content;
        if ("melnodex_family.tmp".equals(fileName)) {
            content = HttpRequest.httpGetMelnodexFamily();
        } else {
            content = HttpRequest.httpGetAD();
        }
        if (content != null) {
            softList = parseContent(new ByteArrayInputStream(content));
            // A parse failure returns null and counts as a failed load, so the cache is
            // overwritten only with data that parsed.
            if (softList != null) {
                DDLog.d(logTag, softList.size() + " softwares in family.");
                cache.writeCache(softList);
                Message msg = handler.obtainMessage(MESSAGE_SUCCESS_RETRIVE_DATA, softList);
                handler.sendMessage(msg);
                return true;
            }
        }
        return false;
    }

    public static ArrayList<MelnodexSoftData> parseContent(InputStream inputStream) {
        try {
            // Any exception, including malformed XML, makes the whole parse return null rather
            // than a partial list.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
            if (doc == null)
                return null;

            Element root = doc.getDocumentElement();
            if (root == null)
                return null;

            NodeList softNodes = root.getElementsByTagName("software");
            if (softNodes == null)
                return null;

            ArrayList<MelnodexSoftData> softData = new ArrayList<MelnodexSoftData>();
            for (int i = 0; i < softNodes.getLength(); ++i) {
                DDLog.d(logTag, "soft " + i);
                NamedNodeMap nodeMap = softNodes.item(i).getAttributes();
                MelnodexSoftData data = new MelnodexSoftData();
                // 获得介绍
                Node intro = softNodes.item(i).getFirstChild();
                if (intro != null) {
                    data.mSoftIntro = intro.getNodeValue();
                } else {
                    data.mSoftIntro = "";
                }
                // 获得软件名，图片URL，下载地址
                data.mSoftName = CommonUtils.getXmlNodeValue(nodeMap, "name");
                data.mPicURL = CommonUtils.getXmlNodeValue(nodeMap, "pic");
                data.mSoftURL = CommonUtils.getXmlNodeValue(nodeMap, "url");
                softData.add(data);
            }
            return softData;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取整个多多家族软件数据的条目数
     */
    public int getListSize() {
        if (softList == null) {
            return 0;
        }
        return softList.size();
    }

    public MelnodexSoftData getSoft(int index) {
        // An unloaded list or an index outside 0..size-1 returns null instead of throwing.
        if (softList == null || index < 0 || index >= softList.size()) {
            return null;
        }
        return softList.get(index);
    }

    public boolean isRetrieveFailed() {
        return retrieveFailed;
    }

    public boolean isRetrieving() {
        return retrieving;
    }

    public void retriveData() {
        // Nothing happens once a list has been stored. While softList is still null, each call
        // starts a new loading thread.
        if (softList == null) {
            retrieving = true;
            retrieveFailed = false;
            new Thread() {
                @Override
                public void run() {
                    // An out-of-date cache means network first with the cache as fallback, and a
                    // fresh cache means the cache first with the network as fallback. The failure
                    // message is sent only when both sources fail.
                    if (cache.isCacheOutOfDate(24)) {
                        if (!loadFromNetwork()) {
                            if (!loadFromCache()) {
                                handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
                            }
                        }
                    } else {
                        if (!loadFromCache()) {
                            if (!loadFromNetwork()) {
                                handler.sendEmptyMessage(MESSAGE_FAIL_RETRIEVE_DATA);
                            }
                        }
                    }
                }
            }.start();
        }
    }

    public void setListener(IDataObserver observer) {
        this.observer = observer;
    }

}
