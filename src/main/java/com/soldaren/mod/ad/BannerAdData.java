/*
 * Maintains the banner-ad list. A background task downloads the ad XML, writes it to a cache file
 * and records the download time. It then parses that file into BannerAdItem objects and notifies
 * banner-ad observers. Parsing always reads the cache file, so a download takes effect only after
 * it has been written. initData starts the refresh, and getBannerAdData, getBannerHeight and
 * isDataReady read what the last parse left.
 */
package com.soldaren.mod.ad;

import android.text.TextUtils;

import com.soldaren.App;
import com.soldaren.common.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.IBannerAdObserver;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.DirManager;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.SharedPref;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BannerAdData {
    private static final String logTag = "BannerAdData";

    private boolean dataReady = false;
    /**
     * volatile so that the list reference replaced on the worker thread is seen by readers on
     * other threads; the list contents are not guarded.
     */
    private volatile ArrayList<BannerAdItem> bannerItems = new ArrayList<BannerAdItem>();

    /**
     * Static, so every instance shares it: the download writes here and loadFromCache reads from
     * here.
     */
    private static String cachePath = DirManager.getDir(2) + "banner_ad.tmp";
    private int bannerHeight;

    /**
     * While parsing, only banners whose method attribute equals one of these four values are kept.
     */
    public final static String down = "down";
    public final static String web = "web";
    public final static String search = "search";
    public final static String list = "list";
    public static final String PREF_UPDATE_BANNER_AD_TIME = "update_banner_ad_time";

    public class BannerAdItem {
        public String method = "";
        public String title = "";
        public String tips = "";
        public String keyword = "";
        public String pic = ""; //banner图
        public String url = "";    //网络地址
        public String listid = "";
    }

    // 读失败返回 false
    private boolean loadFromCache() {
        // With no cache file, for example before the first successful download, this returns false
        // and leaves bannerItems and dataReady untouched.
        if (!new File(cachePath).exists()) {
            DDLog.d(logTag, "banner_ad.tmp not exist, 不显示广告");
            return false;
        }

        try {
            Document doc;
            // try-with-resources closes the stream even when parsing throws.
            try (FileInputStream in = new FileInputStream(cachePath)) {
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            }

            if (doc == null)
                return false;

            Element root = doc.getDocumentElement();
            if (root == null)
                return false;

            String heightStr = root.getAttribute("height");
            // A missing or non-numeric height attribute makes parseInt throw, and the height falls
            // back to 100.
            try {
                bannerHeight = Integer.parseInt(heightStr);
            } catch (Exception e) {
                e.printStackTrace();
                bannerHeight = 100;
            }
            DDLog.d(logTag, "ad height:" + heightStr);
            NodeList bannerNodes = root.getElementsByTagName("banner");
            if (bannerNodes == null)
                return false;

            // Items are collected in a local list and assigned at the end, so a failure partway
            // through keeps the previous bannerItems.
            ArrayList<BannerAdItem> items = new ArrayList<BannerAdItem>();
            for (int i = 0; i < bannerNodes.getLength(); ++i) {
                BannerAdItem b = new BannerAdItem();
                NamedNodeMap nodeMap = bannerNodes.item(i).getAttributes();

                b.method = CommonUtils.getXmlNodeValue(nodeMap, "method");
                // Any other method value, for example "app", drops the whole banner without
                // reading its other attributes.
                if (b.method.equals(down) || b.method.equals(web) || b.method.equals(search) || b.method.equals(list)) {
                    b.title = CommonUtils.getXmlNodeValue(nodeMap, "title");
                    b.keyword = CommonUtils.getXmlNodeValue(nodeMap, "keyword");
                    b.pic = CommonUtils.getXmlNodeValue(nodeMap, "pic");
                    b.url = CommonUtils.getXmlNodeValue(nodeMap, "url");
                    b.tips = CommonUtils.getXmlNodeValue(nodeMap, "tips");
                    b.listid = CommonUtils.getXmlNodeValue(nodeMap, "listid");
                    items.add(b);
                }
            }

            bannerItems = items;
            DDLog.d(logTag, "read success, list size:" + bannerItems.size());
            dataReady = true;
            return true;
        } catch (IOException e) {
            DDLog.d(logTag, "load cache exception");
            DDLog.printStackTrace(e);
            return false;
        } catch (SAXException e) {
            DDLog.d(logTag, "load cache exception");
            DDLog.printStackTrace(e);
            return false;
        } catch (ParserConfigurationException e) {
            DDLog.d(logTag, "load cache exception");
            DDLog.printStackTrace(e);
            return false;
        } catch (DOMException e) {
            DDLog.d(logTag, "load cache exception");
            DDLog.printStackTrace(e);
            return false;
        } catch (Exception e) {
            DDLog.d(logTag, "load cache exception");
            DDLog.printStackTrace(e);
            return false;
        }
    }


    private void loadFromNetwork() {
        DDThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                // 获得
                byte[] content = HttpRequest.httpGetBannerAdList();
                // A null or blank response leaves the old cache file and update time as they were,
                // and the cache is still parsed below, so previously saved ads can load.
                if (content != null){
                    String contentStr = new String(content);
                    if (!TextUtils.isEmpty(contentStr.trim())) {
                        FileUtils.writeString2SDCardFile(cachePath, contentStr.trim());
                        DDLog.d(logTag, "loadFromNetwork, write to local cache file");
                        DDLog.d(logTag, "content:" + new String(content));
                        // 记录时间
                        long updateTime = System.currentTimeMillis();
                        SharedPref.savePrefLong(App.getContext(), PREF_UPDATE_BANNER_AD_TIME, updateTime);
                    }
                }

                // Observers are notified only after a successful parse, and they are notified
                // synchronously on this worker thread.
                if (loadFromCache()) {
                    // 通知数据更新
					MessageManager.getInstance().syncNotify(MessageID.OBSERVER_BANNER_AD, new MessageManager.Caller<IBannerAdObserver>(){
                        @Override
                        public void call() {
                            ob.onDataUpdate();
                        }
                    });
                    dataReady = true;
                } else {
                    // A failed parse clears dataReady even if an earlier load succeeded, while the
                    // old bannerItems list stays in place.
                    dataReady = false;
                }
            }
        });

    }

    private void refreshData() {
        // 获取上次更新时间
        long timeLastUpdate = SharedPref.loadPrefLong(App.getContext(), PREF_UPDATE_BANNER_AD_TIME, 0L);
        // Both branches fetch from the network; the stored update time is only logged.
        if (timeLastUpdate == 0) {
            DDLog.d(logTag, "no cache, read from net");
            loadFromNetwork();
        } else {
            DDLog.d(logTag, "timeLastUpdate = " + timeLastUpdate);
            DDLog.d(logTag, "current time = " + System.currentTimeMillis());
            loadFromNetwork();
        }
    }

    public ArrayList<BannerAdItem> getBannerAdData() {
        return bannerItems;
    }

    public int getBannerHeight(){
        return bannerHeight;
    }

    public void initData() {
        refreshData();
    }

    public boolean isDataReady() {
        DDLog.d(logTag, "isDataReady:"+dataReady);
        return dataReady;
    }

    /**
     * Clears the current list in place, which also empties any reference already returned by
     * getBannerAdData; dataReady is not reset.
     */
    public void release() {
        if (bannerItems != null) {
            bannerItems.clear();
        }
    }

}
