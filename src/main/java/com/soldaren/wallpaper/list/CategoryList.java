/*
 * Supplies the list of wallpaper categories from an XML file cached on external storage and
 * refreshes that file from the network at most once every 24 hours. retrieveCategoryInfo reads the
 * stored time of the last download from preferences. A missing time, a time older than a day or an
 * unreadable cache triggers fetchCategoriesFromNetwork. That method downloads on a new thread,
 * writes the file, stores the time, then parses the file again. Both paths hand the parsed list to
 * the one registered CategoryInfoUpdateListener. On the cached path the listener runs on the
 * caller's thread, and on the network path it runs on the worker thread.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CategoryList {
    private static final String TAG = CategoryList.class.getSimpleName();
    private static final String PREF_KEY_TIME_UPDATE_CATEGORY_INFO = "pref_time_update_category_info";

    /**
     * Built once when the class loads, by appending the file name to the list cache directory, and
     * shared by every instance.
     */
    private static String cacheFilePath = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.LIST) +
            "category_info.tmp";

    private CategoryInfoUpdateListener listener = null;
    /**
     * An inner (non-static) class, so each Category is tied to the CategoryList instance that
     * parsed it.
     */
    public class Category {
        public Category(int cid, String cname, String cthumb, int num) {
            id = cid;
            name = cname;
            thumblink = cthumb;
            update_number = num;
        }

        public int id;
        public String name;
        public String thumblink;
        public int update_number;
    }

    public interface CategoryInfoUpdateListener {
        void onCategoryInfoUpdate(ArrayList<Category> categories);
    }

    private ArrayList<Category> loadCategoriesFromFile() {
        ArrayList<Category> list = new ArrayList<>();
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // Both features are set inside one try, so if the parser rejects the first, the second is
        // never attempted and the factory defaults stay in effect.
        try {
            // 禁止解析外部实体
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // 解析器不支持该特性时忽略
        }
        InputStream is = null;
        // Any failure, such as a missing file or malformed XML, makes the method return null, and
        // the finally block closes the stream on every path. A document without category elements
        // gives an empty list, not null.
        try {
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            is = new FileInputStream(cacheFilePath);
            Document doc = builder.parse(is);
            Element root = doc.getDocumentElement();
            if (root == null) {
                return null;
            }
            NodeList nl = root.getElementsByTagName("category");
            if (nl != null) {
                for (int i = 0; i < nl.getLength(); i++) {
                    Node node = nl.item(i);
                    NamedNodeMap map = node.getAttributes();
                    String name = CommonUtils.getXmlNodeValue(map, "name");
                    int id = 0;
                    // A category whose id does not parse as an integer is skipped entirely.
                    try {
                        id = Integer.valueOf(CommonUtils.getXmlNodeValue(map, "id"));
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    String thumb = CommonUtils.getXmlNodeValue(map, "thumb");
                    int update_num = 0;
                    // An update_num that does not parse leaves the count at 0 and keeps the
                    // category.
                    try {
                        update_num = Integer.valueOf(CommonUtils.getXmlNodeValue(map, "update_num"));
                    } catch (NumberFormatException e) {
                    }
                    Category category = new Category(id, name, thumb, update_num);
                    list.add(category);
                }
                return list;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    private void fetchCategoriesFromNetwork() {
        // Each call starts a new thread, so overlapping calls can download and write the cache
        // file at the same time.
        new Thread(() -> {
            DDLog.d(TAG, "loadFromNetwork Thread, ThreadID = " + Thread.currentThread().getId());
            byte[] bytes = AppDepend.Ins.provideDataManager().getCategoryInfo().execute().getData();
            // When the download yields no bytes, neither the file nor the timestamp is updated.
            // The file read below then returns whatever an earlier download left, or null, and the
            // listener may receive null.
            if (bytes != null) {
                FileUtils.writeString2SDCardFile(cacheFilePath, new String(bytes));
                long timeUpdateNow = System.currentTimeMillis();
                SPUtils.savePrefLong(CommonUtils.getAppContext(), PREF_KEY_TIME_UPDATE_CATEGORY_INFO, timeUpdateNow);
            }

            ArrayList<Category> list = loadCategoriesFromFile();
            if (listener != null) {
                listener.onCategoryInfoUpdate(list);
            }
        }).start();
    }

    // 获取各分类的信息，包括分类的名字、缩略图(如果有图片)
    public void retrieveCategoryInfo() {
        DDLog.d(TAG,"begin loadServerConfig");
        long timeLastUpdate = SPUtils.loadPrefLong(CommonUtils.getAppContext(), PREF_KEY_TIME_UPDATE_CATEGORY_INFO, 0);
        if (timeLastUpdate != 0) { // 曾经保存过更新时间
            // 打印时间
            DDLog.d(TAG,"timeLastUpdate = " + timeLastUpdate);
            DDLog.d(TAG,"current time = " + System.currentTimeMillis());

            // The limit is 24 * 60 * 60 * 1000 = 86,400,000 ms. Example: a time saved at T and
            // checked at T + 90,000,000 exceeds it and triggers a download. Checked at T +
            // 3,600,000, it reads the cache file instead.
            if (System.currentTimeMillis() - timeLastUpdate > 24 * 60 * 60 * 1000) { // 时间超过24小时，重新获取分类信息
                fetchCategoriesFromNetwork();
            } else {
                ArrayList<Category> list = loadCategoriesFromFile();
                // A null result means the cached file is missing or unreadable, so a fresh
                // download replaces it instead of notifying the listener.
                if (list == null) {
                    fetchCategoriesFromNetwork();
                } else {
                    if (listener != null) {
                        listener.onCategoryInfoUpdate(list);
                    }
                }
            }
        } else {
            fetchCategoriesFromNetwork();
        }
    }

    public void setCategoryInfoListener(CategoryInfoUpdateListener l) {
        listener = l;
    }
}
