/*
 * Stores a ListContent of RingData as an XML file under the cache directory and reads such a file
 * back. readCache opens the file at mCachePath + mCacheFile and passes the stream to
 * DataParse.parseContent. It gives null when the file is missing or parsing throws
 * ArrayIndexOutOfBoundsException. writeCache builds the whole document in a StringWriter: a "list"
 * root with count, hasmore, area and baseurl attributes, then one "ring" element per item. It then
 * writes that string to the file in one call.
 */
package com.soldaren.mod.list;

import android.util.Xml;

import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.RingData;
import com.soldaren.util.DataParse;
import com.soldaren.util.MelnodexCache;
import com.soldaren.common.utils.FileUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class RingListCache extends MelnodexCache<ListContent<RingData>> {
	RingListCache() {
		super();
	}

	RingListCache(String filename) {
		super(filename);
	}

	@Override
	public ListContent<RingData> readCache() {
		FileInputStream inFile;
		try {
			// The path is the two inherited fields joined with nothing between them.
			inFile = new FileInputStream(mCachePath + mCacheFile);
			return DataParse.parseContent(inFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		// Null means there is no usable cache, so callers must check for it.
		return null;
	}

	@Override
	public void writeCache(ListContent<RingData> data) {
		// This runs before the try, so a null data or null data.data throws NullPointerException
		// out to the caller instead of being caught.
		ArrayList<RingData> dataList = data.data;
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			// Write <?xml declaration with encoding (if encoding not null) and standalone flag (if standalone not null)
			serializer.startDocument("UTF-8", true);
			// The root's num attribute is the list size at write time; an empty list gives num="0"
			// and a root with no ring children.
			serializer.startTag("", "list");// root tag
			// 写入头文件
			serializer.attribute("", "num", String.valueOf(dataList.size()));
			serializer.attribute("", "hasmore", String.valueOf(data.hasMore));
			serializer.attribute("", "area", String.valueOf(data.area));
			serializer.attribute("", "baseurl", data.baseURL);

			for (int i = 0; i < dataList.size(); i++) {
				RingData ringData = dataList.get(i);
				serializer.startTag("", "ring");
				serializer.attribute("", "name", ringData.name);
				serializer.attribute("", "artist", ringData.artist);
				serializer.attribute("", "duration", String.valueOf(ringData.duration));
				serializer.attribute("", "score", String.valueOf(ringData.score));
				serializer.attribute("", "playcnt", String.valueOf(ringData.playcnt));
				serializer.attribute("", "rid", ringData.rid);
				serializer.attribute("", "bdurl", ringData.baiduURL);
				serializer.attribute("", "hbr", String.valueOf(ringData.highAACBitrate));
				serializer.attribute("", "hurl", ringData.highAACURL);
				serializer.attribute("", "lbr", String.valueOf(ringData.lowAACBitrate));
				serializer.attribute("", "lurl", ringData.lowAACURL);
				serializer.attribute("", "mp3br", String.valueOf(ringData.mp3Bitrate));
				serializer.attribute("", "mp3url", ringData.mp3URL);
				// Only non-zero values are written, so an item whose isNew is 0 has no isnew
				// attribute at all.
				if (ringData.isNew != 0) {
					serializer.attribute("", "isnew", String.valueOf(ringData.isNew));
				}
				serializer.attribute("", "cid", ringData.cid);
				serializer.attribute("", "valid", ringData.valid);
				serializer.attribute("", "hasmedia", String.valueOf(ringData.hasmedia));
				serializer.attribute("", "singerId", ringData.singerId);
				serializer.attribute("", "price", String.valueOf(ringData.price));

				// 彩铃信息
				serializer.attribute("", "ctcidv1", ringData.ctcid);
				serializer.attribute("", "ctvalidv1", ringData.ctvalid);
				serializer.attribute("", "cthasmedia", String.valueOf(ringData.cthasmedia));
				serializer.attribute("", "ctprice", String.valueOf(ringData.ctprice));
				serializer.attribute("", "ctvip", String.valueOf(ringData.ctVip));
				serializer.attribute("", "wavurl", ringData.ctWavUrl);

				// 联通信息
				serializer.attribute("", "cucid", ringData.cucid);
				serializer.attribute("", "cusid", ringData.cusid);
				serializer.attribute("", "cuurl", String.valueOf(ringData.cuurl));
				serializer.attribute("", "cuvalid", String.valueOf(ringData.cuvalid));
				serializer.attribute("", "cuvip", String.valueOf(ringData.cuvip));
				serializer.attribute("", "cuftp", ringData.cuftp);

				serializer.endTag("", "ring");
			}
			serializer.endTag("", "list");//root tag
			serializer.endDocument();
			// The file is touched only after endDocument, so an exception anywhere above leaves
			// the existing file as it was.
			FileUtils.writeString2SDCardFile(mCachePath + mCacheFile, writer.toString());
		} catch (Exception e) {
			// Failures are only printed, and the caller gets no signal that nothing was written.
			e.printStackTrace();
		}
	}
}
