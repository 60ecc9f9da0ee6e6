package com.soldaren.mod.ad;

import android.util.Xml;

import com.soldaren.base.bean.MelnodexSoftData;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.util.MelnodexCache;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Cache file of an app list (the family's apps, the ad apps), kept in the server's own form
 * {@code <list><software name pic url>intro</software>...</list>} so MelnodexFamilyData reads both
 * the same way.
 */
class FileCache extends MelnodexCache<Object> {
    private static final String TAG = "FileCache";

    FileCache(String fileName) {
        super(fileName);
    }

    /**
     * The cached ArrayList of MelnodexSoftData, or null when there is none.
     */
    @Override
    public Object readCache() {
        InputStream in = null;
        try {
            in = new FileInputStream(mCachePath + mCacheFile);
            return MelnodexFamilyData.parseContent(in);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void writeCache(Object data) {
        if (!(data instanceof ArrayList)) {
            return;
        }
        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "list");
            for (Object o : (ArrayList<?>) data) {
                if (!(o instanceof MelnodexSoftData)) {
                    continue;
                }
                MelnodexSoftData soft = (MelnodexSoftData) o;
                serializer.startTag("", "software");
                serializer.attribute("", "name", soft.mSoftName == null ? "" : soft.mSoftName);
                serializer.attribute("", "pic", soft.mPicURL == null ? "" : soft.mPicURL);
                serializer.attribute("", "url", soft.mSoftURL == null ? "" : soft.mSoftURL);
                if (soft.mSoftIntro != null && soft.mSoftIntro.length() > 0) {
                    serializer.text(soft.mSoftIntro);
                }
                serializer.endTag("", "software");
            }
            serializer.endTag("", "list");
            serializer.endDocument();
            FileUtils.writeString2SDCardFile(mCachePath + mCacheFile, writer.toString());
        } catch (Exception e) {
            DDLog.e(TAG, "writeCache: " + e);
        }
    }
}
