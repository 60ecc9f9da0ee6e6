/*
 * Maps XML element nodes to the app's wallpaper, album and video models, and writes those models
 * back out as elements through an XmlPullParser serializer. parse picks a model by the element's
 * tag name (img, album or uservideo, compared ignoring case). It reads each attribute with
 * XmlUtils.getNodeValue and converts it with a ConvertUtils helper that takes a default. serialize
 * picks the branch with instanceof and writes attribute names that mostly match the ones parse
 * reads, so cached elements can be read back. Relative links are resolved against baseUrl, so
 * setBaseURL has to be called before parse for those links to get the intended host.
 */
package com.soldaren.wallpaper.data.parser;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.XmlUtils;
import com.soldaren.wallpaper.model.AlbumData;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.model.vip.VipInfoData;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlSerializer;

import static com.soldaren.wallpaper.utils.ConvertUtils.convertToBoolean;
import static com.soldaren.wallpaper.utils.ConvertUtils.convertToFullUrl;
import static com.soldaren.wallpaper.utils.ConvertUtils.convertToInt;
import static com.soldaren.wallpaper.utils.ConvertUtils.convertToString;

/**
 * baseUrl is the only instance state. Every parse call reads it, so calling setBaseURL again
 * changes how links resolve in all later parses on the same instance.
 */
public class WallpaperXmlParse implements IParseByXml<BaseData> {
	/**
	 * Log tag used only by the serializer's error messages.
	 */
	private static final String TAG = WallpaperXmlParse.class.getSimpleName();
	/**
	 * Starts as an empty string rather than null, so parse always passes a non-null base to
	 * convertToFullUrl even if setBaseURL was never called.
	 */
	private String baseUrl = "";

	/**
	 * Stores the value exactly as given; only later parse calls are affected.
	 */
	public void setBaseURL(String baseURL) {
		this.baseUrl = baseURL;
	}

	/**
	 * Returns a WallpaperData, AlbumData or VideoData, each filled only from the attributes of
	 * this one node. The album branch also uses the node's text content. Missing or unconvertible
	 * attributes take the default passed to each convertTo call.
	 */
	@Override
	public BaseData parse(Node node)
	{
		// A null node gives null, just like an unknown tag, so callers have to handle null in both
		// cases.
		if (null == node) {
			return null;
		}

		// The attribute map and the text content are read once and shared by all branches. Only
		// the album branch uses the text content.
		String tagName = node.getNodeName();
		final NamedNodeMap node_attributes = node.getAttributes();
		final String description = node.getTextContent();


		// Image branch. Note the attribute names that differ from the field names: sharenum, upnum
		// and link. serialize writes back under the same names.
		if ("img".equalsIgnoreCase(tagName)) {
			final WallpaperData wallpaperInfo = new WallpaperData();
			wallpaperInfo.setName(XmlUtils.getNodeValue(node_attributes, "name"));
			wallpaperInfo.setAuthor(XmlUtils.getNodeValue(node_attributes, "author"));
			// The id falls back to 0 when convertToInt cannot produce a number, so a 0 id can mean
			// a missing id.
			wallpaperInfo.setDataid(convertToInt(XmlUtils.getNodeValue(node_attributes, "id"), 0));
			wallpaperInfo.setUploader(XmlUtils.getNodeValue(node_attributes, "uploader"));
			// All three link attributes are resolved against baseUrl here, before the watermark
			// override further down reads watermark_url.
			wallpaperInfo.thumblink = convertToFullUrl(baseUrl, XmlUtils.getNodeValue(node_attributes, "thumblink"));
			wallpaperInfo.url = convertToFullUrl(baseUrl, XmlUtils.getNodeValue(node_attributes, "link"));
			wallpaperInfo.watermark_url = convertToFullUrl(baseUrl, XmlUtils.getNodeValue(node_attributes, "watermark_url"));
			wallpaperInfo.width = convertToInt(XmlUtils.getNodeValue(node_attributes, "width"), 0);
			wallpaperInfo.height = convertToInt(XmlUtils.getNodeValue(node_attributes, "height"), 0);
			wallpaperInfo.size_in_byte = convertToInt(XmlUtils.getNodeValue(node_attributes, "size_in_byte"), 0);
			wallpaperInfo.category = convertToInt(XmlUtils.getNodeValue(node_attributes,"category"), 0);
			wallpaperInfo.downnum = convertToInt(XmlUtils.getNodeValue(node_attributes,"downnum"), 0);
			// The sharenum attribute fills share_count and upnum fills praisenum. Renaming either
			// attribute must be done in serialize too.
			wallpaperInfo.share_count = convertToInt(XmlUtils.getNodeValue(node_attributes,"sharenum"), 0);
			wallpaperInfo.praisenum = convertToInt(XmlUtils.getNodeValue(node_attributes,"upnum"), 0);
			wallpaperInfo.dissnum = convertToInt(XmlUtils.getNodeValue(node_attributes,"dissnum"), 0);
			wallpaperInfo.commentnum = convertToInt(XmlUtils.getNodeValue(node_attributes,"commentnum"), 0);
			wallpaperInfo.suid = convertToInt(XmlUtils.getNodeValue(node_attributes,"suid"), 0);
			// String fields default to the empty string, so later code sees "" rather than null
			// for these four.
			wallpaperInfo.uname = convertToString(XmlUtils.getNodeValue(node_attributes,"uname"),"");
			wallpaperInfo.user_pic_url = convertToString(XmlUtils.getNodeValue(node_attributes,"upic"),"");
			wallpaperInfo.tag_words = convertToString(XmlUtils.getNodeValue(node_attributes,"tag_words"),"");
			wallpaperInfo.localPath = convertToString(XmlUtils.getNodeValue(node_attributes,"localPath"),"");
			// The four flags default to false when the attribute is absent.
			wallpaperInfo.isnew = convertToBoolean(XmlUtils.getNodeValue(node_attributes,"isnew"),false);
			wallpaperInfo.isuse = convertToBoolean(XmlUtils.getNodeValue(node_attributes,"isuse"),false);
			wallpaperInfo.original = convertToBoolean(XmlUtils.getNodeValue(node_attributes,"original"),false);
			wallpaperInfo.is_followee = convertToBoolean(XmlUtils.getNodeValue(node_attributes,"is_followee"),false);

			// For original images with a non-empty watermark link, url is replaced by the
			// watermark link. The link attribute's value is dropped, and serialize later writes
			// the replaced url under link.
			if (wallpaperInfo.original) {
				if (!StringUtils.isEmpty(wallpaperInfo.watermark_url)) {
					wallpaperInfo.url = convertToFullUrl(baseUrl, wallpaperInfo.watermark_url) ;
				}
			}

			return wallpaperInfo;
		}
		else if ("album".equalsIgnoreCase(tagName)) {
			// Album branch. The twelve thumbnails, the user medals and the VIP data all come from
			// attributes; the intro comes from the element's text.
			final AlbumData albumData = new AlbumData();
			albumData.setName(XmlUtils.getNodeValue(node_attributes, "name"));
			albumData.setAuthor(XmlUtils.getNodeValue(node_attributes, "author"));
			albumData.setUploader(XmlUtils.getNodeValue(node_attributes, "uploader"));
			albumData.setDataid(convertToInt(XmlUtils.getNodeValue(node_attributes, "id"), 0));
			albumData.suid = convertToInt(XmlUtils.getNodeValue(node_attributes,"suid"), 0);
			albumData.count = convertToInt(XmlUtils.getNodeValue(node_attributes,"count"), 0);
			albumData.view = convertToInt(XmlUtils.getNodeValue(node_attributes,"view"), 0);
			albumData.share = convertToInt(XmlUtils.getNodeValue(node_attributes,"share"), 0);
			albumData.collect = convertToInt(XmlUtils.getNodeValue(node_attributes,"collect"), 0);
			albumData.praise = convertToInt(XmlUtils.getNodeValue(node_attributes,"praise"), 0);
			albumData.uname = convertToString(XmlUtils.getNodeValue(node_attributes,"uname"),"");
			albumData.user_pic_url = convertToString(XmlUtils.getNodeValue(node_attributes,"upic"),"");
			albumData.date = convertToString(XmlUtils.getNodeValue(node_attributes,"date"),"");
			albumData.original = convertToBoolean(XmlUtils.getNodeValue(node_attributes,"original"),false);
			// Unlike the other counters, the level defaults to 1, not 0, when lv is missing.
			albumData.level = convertToInt(XmlUtils.getNodeValue(node_attributes,"lv"),1);
			albumData.levelIcon = convertToString(XmlUtils.getNodeValue(node_attributes,"lv_icon"),"");
			albumData.headPendant = convertToString(XmlUtils.getNodeValue(node_attributes,"head_pendant"),"");
			// Each of the twelve thumbnail slots is resolved against baseUrl on its own. A missing
			// slot still goes through convertToFullUrl with whatever getNodeValue returned.
			albumData.thumblink1 = convertToFullUrl(baseUrl, XmlUtils.getNodeValue(node_attributes, "thumb1"));
			albumData.thumblink2 = convertToFullUrl(baseUrl, XmlUtils.getNodeValue(node_attributes, "thumb2"));
			albumData.thumblink3 = convertToFullUrl(baseUrl, XmlUtils.getNodeValue(node_attributes, "thumb3"));
			albumData.thumblink4 = convertToFullUrl(baseUrl, XmlUtils.getNodeValue(node_attributes, "thumb4"));
			albumData.thumblink5 = convertToFullUrl(baseUrl, XmlUtils.getNodeValue(node_attributes, "thumb5"));
			albumData.thumblink6 = convertToFullUrl(baseUrl, XmlUtils.getNodeValue(node_attributes, "thumb6"));
			albumData.thumblink7 = convertToFullUrl(baseUrl, XmlUtils.getNodeValue(node_attributes, "thumb7"));
			albumData.thumblink8 = convertToFullUrl(baseUrl, XmlUtils.getNodeValue(node_attributes, "thumb8"));
			albumData.thumblink9 = convertToFullUrl(baseUrl, XmlUtils.getNodeValue(node_attributes, "thumb9"));
			albumData.thumblink10 = convertToFullUrl(baseUrl, XmlUtils.getNodeValue(node_attributes, "thumb10"));
			albumData.thumblink11 = convertToFullUrl(baseUrl, XmlUtils.getNodeValue(node_attributes, "thumb11"));
			albumData.thumblink12 = convertToFullUrl(baseUrl, XmlUtils.getNodeValue(node_attributes, "thumb12"));
			
			// getTextContent joins the text of all descendants. serialize writes intro as a CDATA
			// section, so the text comes back here on the next parse.
			albumData.intro = description;
			// 解析用户勋章
			String medalJsonString = convertToString(XmlUtils.getNodeValue(node_attributes, "wear_medal"), "");
			albumData.wear_medal = GsonUtils.jsonToList(medalJsonString, MedalData.class);
			// 解析 VIP 信息
			String vipInfoJsonString = convertToString(XmlUtils.getNodeValue(node_attributes, "vip_info"), "");
			albumData.vip_info = GsonUtils.jsonToBean(vipInfoJsonString, VipInfoData.class);
			return albumData;
		}
		else if ("uservideo".equalsIgnoreCase(tagName)) {
			// Video branch. Several attribute names are short forms that differ from the field
			// names: diss, size, cate, viewnum, setnum, praise, date, utoken and uid. serialize
			// uses the same names.
			final VideoData feedData = new VideoData();
			feedData.setName(XmlUtils.getNodeValue(node_attributes, "name"));
			feedData.setAuthor(XmlUtils.getNodeValue(node_attributes, "author"));
			feedData.setUploader(XmlUtils.getNodeValue(node_attributes, "uploader"));
			feedData.setDataid(convertToInt(XmlUtils.getNodeValue(node_attributes, "id"), 0));
			// url, preview_url, watermark_url, thumb and webp are resolved against baseUrl. The
			// plain string attributes below are stored as given.
			feedData.url = convertToFullUrl(baseUrl, XmlUtils.getNodeValue(node_attributes, "url"));
			feedData.preview_url = convertToFullUrl(baseUrl, XmlUtils.getNodeValue(node_attributes, "preview_url"));
			feedData.watermark_url = convertToFullUrl(baseUrl, XmlUtils.getNodeValue(node_attributes, "watermark_url"));
			feedData.thumb_url = convertToFullUrl(baseUrl, XmlUtils.getNodeValue(node_attributes, "thumb"));
			feedData.webp_url = convertToFullUrl(baseUrl, XmlUtils.getNodeValue(node_attributes, "webp"));
			feedData.suid = convertToInt(XmlUtils.getNodeValue(node_attributes,"suid"), 0);
			feedData.commentnum = convertToInt(XmlUtils.getNodeValue(node_attributes,"commentnum"), 0);
			feedData.dissnum = convertToInt(XmlUtils.getNodeValue(node_attributes,"diss"), 0);
			// isnew is an int here, defaulting to 0, while the image model keeps it as a boolean.
			feedData.isnew = convertToInt(XmlUtils.getNodeValue(node_attributes,"isnew"), 0);
			feedData.size_in_byte = convertToInt(XmlUtils.getNodeValue(node_attributes,"size"), 0);
			feedData.category = convertToInt(XmlUtils.getNodeValue(node_attributes,"cate"), 0);
			feedData.view_count = convertToInt(XmlUtils.getNodeValue(node_attributes,"viewnum"), 0);
			feedData.set_count = convertToInt(XmlUtils.getNodeValue(node_attributes,"setnum"), 0);
			feedData.praisenum = convertToInt(XmlUtils.getNodeValue(node_attributes,"praise"), 0);
			feedData.duration = convertToInt(XmlUtils.getNodeValue(node_attributes,"duration"), 0);
			feedData.downnum = convertToInt(XmlUtils.getNodeValue(node_attributes,"downnum"), 0);
			feedData.sharenum = convertToInt(XmlUtils.getNodeValue(node_attributes,"sharenum"), 0);
			// The video intro comes from an attribute, not from the element text as in albums.
			feedData.intro = convertToString(XmlUtils.getNodeValue(node_attributes,"intro"),"");
			feedData.upload_date = convertToString(XmlUtils.getNodeValue(node_attributes,"date"),"");
			feedData.user_token = convertToString(XmlUtils.getNodeValue(node_attributes,"utoken"),"");
			feedData.user_id = convertToString(XmlUtils.getNodeValue(node_attributes,"uid"),"");
			feedData.from = convertToString(XmlUtils.getNodeValue(node_attributes,"from"),"");
			feedData.path = convertToString(XmlUtils.getNodeValue(node_attributes,"path"),"");
            feedData.user_pic_url = convertToString(XmlUtils.getNodeValue(node_attributes,"upic"),"");
            feedData.uname = convertToString(XmlUtils.getNodeValue(node_attributes,"uname"),"");
			feedData.is_followee = convertToBoolean(XmlUtils.getNodeValue(node_attributes,"is_followee"),false);
			feedData.original = convertToBoolean(XmlUtils.getNodeValue(node_attributes,"original"),false);
            // has_sound defaults to true, so a video with no has_sound attribute is treated as
            // having sound.
            feedData.has_sound = convertToBoolean(XmlUtils.getNodeValue(node_attributes,"has_sound"),true);

			// For original videos with a non-empty watermark link, the chained assignment first
			// sets url and then preview_url to watermark_url. The parsed url and preview_url
			// values are both dropped.
			if (feedData.original) {
				if (!StringUtils.isEmpty(feedData.watermark_url)) {
					feedData.preview_url = feedData.url = feedData.watermark_url;
				}
			}

			return feedData;
		}

		// Any other tag name yields null.
		return null;
	}


	/**
	 * Writes one element for data inside whatever document the caller has open; it does not start
	 * or end the document. Null data or a null serializer writes nothing, and so does a type other
	 * than the three models.
	 */
	@Override
	public void serialize(BaseData data, XmlSerializer serializer)
	{
		if (null == data || null == serializer) {
			return;
		}
		
		// Any exception not caught by the inner per-attribute handlers ends here. If it happens
		// after startTag, endTag for that element is never written.
		try {
			if (data instanceof WallpaperData) { // 壁纸
                WallpaperData wallpaperInfo = (WallpaperData)data;
                // The tag name must match the one in the endTag call and the string parse compares
                // against.
                serializer.startTag("", "img");
                // name, author and uploader each have their own try block. If the serializer
                // rejects one of these values, the error is logged, that attribute is left out,
                // and the rest of the element is still written. On the next parse the missing
                // attribute falls back to whatever getNodeValue returns.
                try { // 有些名字有非法字符哦
                    serializer.attribute("", "name", convertToString(wallpaperInfo.getName(), ""));
                }
                catch(Exception e) {
                    DDLog.e(TAG, "出现非法字符！ name = " + convertToString(wallpaperInfo.getName(), ""));
                }
                try {
                    serializer.attribute("", "author", convertToString(wallpaperInfo.getAuthor(), ""));
                }
                catch(Exception e) {
                    DDLog.e(TAG, "出现非法字符！ author = " + convertToString(wallpaperInfo.getAuthor(), ""));
                }
                // The int id is written through convertToString; parse turns it back with
                // convertToInt.
                serializer.attribute("", "id", convertToString(wallpaperInfo.getDataid(), ""));
                // thumblink is passed as it is, without a convertToString default, unlike most
                // other attributes.
                serializer.attribute("", "thumblink", wallpaperInfo.thumblink);
                // A zero download count is replaced with a random value before writing. For
                // example, Math.random() giving 0.5 yields 100 + 450.5 = 550.5, which the cast
                // truncates to 550. The full range is 100 to 1000. Nonzero counts are written
                // unchanged, and the model itself is not modified.
                int downnum = wallpaperInfo.downnum != 0 ? wallpaperInfo.downnum : (int)((100 + Math.random()*901));
                serializer.attribute("", "downnum", convertToString(downnum, ""));
                // These names (sharenum, upnum) must stay in step with the ones parse reads for
                // share_count and praisenum.
                serializer.attribute("", "sharenum", convertToString(wallpaperInfo.share_count, ""));
                serializer.attribute("", "upnum", convertToString(wallpaperInfo.praisenum, ""));
                serializer.attribute("", "dissnum", convertToString(wallpaperInfo.dissnum, ""));
                serializer.attribute("", "commentnum", convertToString(wallpaperInfo.commentnum, ""));
                // Booleans are written as the literals true or false, which parse reads back
                // through convertToBoolean.
                serializer.attribute("", "original", wallpaperInfo.original ? "true" : "false");
                // url is written under link. For original images this is the watermark link that
                // parse put there.
                serializer.attribute("", "link", convertToString(wallpaperInfo.url, ""));
                serializer.attribute("", "watermark_url", convertToString(wallpaperInfo.watermark_url, ""));
                try {
                    // getUploader's result is passed without a convertToString default. Whatever
                    // the serializer throws for it is logged and skipped.
                    serializer.attribute("", "uploader", wallpaperInfo.getUploader());
                }
                catch(Exception e) {
                    DDLog.e(TAG, "出现非法字符！ uploader = " + wallpaperInfo.getUploader());
                }
                // The boolean flags from here on go through convertToString with an empty default.
                serializer.attribute("", "isnew", convertToString(wallpaperInfo.isnew, ""));
                serializer.attribute("", "localPath", convertToString(wallpaperInfo.localPath, ""));
                serializer.attribute("", "width", convertToString(wallpaperInfo.width, ""));
                serializer.attribute("", "height", convertToString(wallpaperInfo.height, ""));
                serializer.attribute("", "size_in_byte", convertToString(wallpaperInfo.size_in_byte, ""));
                serializer.attribute("", "tag_words", convertToString(wallpaperInfo.tag_words, ""));
                serializer.attribute("", "category", convertToString(wallpaperInfo.category, ""));
                serializer.attribute("", "isuse", convertToString(wallpaperInfo.isuse, ""));
                serializer.attribute("", "upic", convertToString(wallpaperInfo.user_pic_url, ""));
                serializer.attribute("", "uname", convertToString(wallpaperInfo.uname, ""));
                serializer.attribute("", "suid", convertToString(wallpaperInfo.suid, ""));
                serializer.attribute("", "is_followee", convertToString(wallpaperInfo.is_followee, ""));
                // Closes the img element opened above. Attributes can only be added between
                // startTag and this call.
                serializer.endTag("", "img");
            } else if (data instanceof AlbumData) { // 图集
                AlbumData albumData = (AlbumData)data;

                // Album branch. Every attribute is written before the CDATA intro, because
                // XmlSerializer does not allow attributes once element content has started.
                serializer.startTag("", "album");
                serializer.attribute("", "original", albumData.original ? "true" : "false");
                serializer.attribute("", "name", convertToString(albumData.getName(), ""));
                serializer.attribute("", "author", convertToString(albumData.getAuthor(), ""));
                serializer.attribute("", "id", convertToString(albumData.getDataid(), ""));
                serializer.attribute("", "date", convertToString(albumData.date, ""));
                serializer.attribute("", "count", convertToString(albumData.count, ""));
                serializer.attribute("", "view", convertToString(albumData.view, ""));
                serializer.attribute("", "share", convertToString(albumData.share, ""));
                serializer.attribute("", "collect", convertToString(albumData.collect, ""));
                serializer.attribute("", "praise", convertToString(albumData.praise, ""));
                serializer.attribute("", "upic", convertToString(albumData.user_pic_url, ""));
                serializer.attribute("", "uname", convertToString(albumData.uname, ""));
                serializer.attribute("", "suid", convertToString(albumData.suid, ""));
                // level is written under lv, so its default of 1 on parse only applies when this
                // attribute is missing.
                serializer.attribute("", "lv", convertToString(albumData.level, ""));
                serializer.attribute("", "lv_icon", convertToString(albumData.levelIcon, ""));
                serializer.attribute("", "head_pendant", convertToString(albumData.headPendant, ""));
                // The stored thumbnails are already full URLs from parse, so they are written
                // without resolving them again.
                serializer.attribute("", "thumb1", convertToString(albumData.thumblink1, ""));
                serializer.attribute("", "thumb2", convertToString(albumData.thumblink2, ""));
                serializer.attribute("", "thumb3", convertToString(albumData.thumblink3, ""));
                serializer.attribute("", "thumb4", convertToString(albumData.thumblink4, ""));
                serializer.attribute("", "thumb5", convertToString(albumData.thumblink5, ""));
                serializer.attribute("", "thumb6", convertToString(albumData.thumblink6, ""));
                serializer.attribute("", "thumb7", convertToString(albumData.thumblink7, ""));
                serializer.attribute("", "thumb8", convertToString(albumData.thumblink8, ""));
                serializer.attribute("", "thumb9", convertToString(albumData.thumblink9, ""));
                serializer.attribute("", "thumb10", convertToString(albumData.thumblink10, ""));
                serializer.attribute("", "thumb11", convertToString(albumData.thumblink11, ""));
                serializer.attribute("", "thumb12", convertToString(albumData.thumblink12, ""));
                // A failing uploader attribute is logged with the exception message and left out;
                // the remaining attributes are still written.
                try {
                    serializer.attribute("", "uploader", albumData.getUploader());
                } catch (Exception e) {
                    DDLog.e(TAG, "writeCache: " + e.getMessage());
                }

                // Medals and VIP data are stored as JSON strings in attributes. A null JSON result
                // becomes "", so both attributes are always present.
                String medaljson = GsonUtils.toJsonString(albumData.wear_medal);
                serializer.attribute("", "wear_medal", medaljson == null ? "" : medaljson);
                String vipjson = GsonUtils.toJsonString(albumData.vip_info);
                serializer.attribute("", "vip_info", vipjson == null ? "" : vipjson);

                // The intro becomes a CDATA child, which parse reads back through getTextContent.
                // Any attribute written after this line would make the serializer throw.
                serializer.cdsect(albumData.intro);
                serializer.endTag("", "album");
            } else if (data instanceof VideoData) { // 视频
                VideoData videoData = (VideoData)data;
                // Video branch. It writes the same short attribute names that parse reads.
                serializer.startTag("", "uservideo");
                serializer.attribute("", "name", convertToString(videoData.getName(), ""));
                serializer.attribute("", "author", convertToString(videoData.getAuthor(), ""));
                try {
                    // The uploader goes through convertToString and its own try block. A failure
                    // is logged with the exception message and the element continues.
                    serializer.attribute("", "uploader", convertToString(videoData.getUploader(), ""));
                } catch (Exception e) {
                    DDLog.e(TAG, "writeCache: " + e.getMessage());
                }
                serializer.attribute("", "id", convertToString(videoData.getDataid(), ""));
                serializer.attribute("", "original", videoData.original ? "true" : "false");
                // url and preview_url hold the watermark link for original videos after parse, so
                // that link is what gets cached here.
                serializer.attribute("", "url", convertToString(videoData.url, ""));
                serializer.attribute("", "preview_url", convertToString(videoData.preview_url, ""));
                serializer.attribute("", "watermark_url", convertToString(videoData.watermark_url, ""));
                serializer.attribute("", "thumb", convertToString(videoData.thumb_url, ""));
                serializer.attribute("", "webp", convertToString(videoData.webp_url, ""));
                // isnew is an int for videos, so it is written as a number rather than true or
                // false.
                serializer.attribute("", "isnew", convertToString(videoData.isnew, ""));
                // has_sound is written for every video, so the parse default of true only applies
                // when the attribute is missing.
                serializer.attribute("", "has_sound", convertToString(videoData.has_sound, ""));
                // The video intro goes into an attribute; only albums use a CDATA section.
                serializer.attribute("", "intro", convertToString(videoData.intro, ""));
                serializer.attribute("", "size", convertToString(videoData.size_in_byte, ""));
                serializer.attribute("", "cate", convertToString(videoData.category, ""));
                serializer.attribute("", "viewnum", convertToString(videoData.view_count, ""));
                serializer.attribute("", "setnum", convertToString(videoData.set_count, ""));
                serializer.attribute("", "praise", convertToString(videoData.praisenum, ""));
                serializer.attribute("", "date", convertToString(videoData.upload_date, ""));
                serializer.attribute("", "utoken", convertToString(videoData.user_token, ""));
                serializer.attribute("", "uid", convertToString(videoData.user_id, ""));
                serializer.attribute("", "duration", convertToString(videoData.duration, ""));
                serializer.attribute("", "from", convertToString(videoData.from, ""));
                serializer.attribute("", "downnum", convertToString(videoData.downnum, ""));
                serializer.attribute("", "sharenum", convertToString(videoData.sharenum, ""));
                serializer.attribute("", "path", convertToString(videoData.path, ""));
                serializer.attribute("", "upic", convertToString(videoData.user_pic_url, ""));
                serializer.attribute("", "uname", convertToString(videoData.uname, ""));
                serializer.attribute("", "suid", convertToString(videoData.suid, ""));
                serializer.attribute("", "commentnum", convertToString(videoData.commentnum, ""));
                // dissnum goes out under diss, matching the name parse reads.
                serializer.attribute("", "diss", convertToString(videoData.dissnum, ""));
                serializer.attribute("", "is_followee", convertToString(videoData.is_followee, ""));
                serializer.endTag("", "uservideo");
            }
		} catch (Exception e) {
			// The serializer's checked exceptions are printed and then rethrown unchecked, so
			// callers see failures as RuntimeException with the original as its cause.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
