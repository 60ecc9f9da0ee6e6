package com.soldaren.wallpaper.model;

import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.model.promotions.PromotionsData;

import java.util.List;

/**
 * A system message (msgs item): id, type, title, description, time (seconds) and content. Types
 * below 2000 are official notices, the others about the user's own activity. content is a url
 * (type 1002) or a JSON object; SystemMessageParse reads the items it carries (media, medal,
 * order, activity, topic, goods, dialog look, app version) into the fields below.
 */
public class UserSysMessageData {
	private long id;
	private int type;
	private String title;
	private String desc;
	private long time;
	private String content;

	private MediaData mediaData;
	private MedalData medalData;
	private OrderData orderData;
	private PromotionsData promotionsData;
	private TopicCollData topicCollData;
	private String pageType;
	private List<GoodsData> goodsDataList;
	private InterstitialDialogData interstitialDialogData;
	private String versionName;
	private String updateUrl;

	public long getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public long getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public MediaData getMediaData() {
		return mediaData;
	}

	public MedalData getMedalData() {
		return medalData;
	}

	public OrderData getOrderData() {
		return orderData;
	}

	public PromotionsData getPromotionsData() {
		return promotionsData;
	}

	public TopicCollData getTopicCollData() {
		return topicCollData;
	}

	/**
	 * Screen a type 1003 message opens ("category", "album", "original", "topic", "topic_list"),
	 * never null.
	 */
	public String getPageType() {
		return pageType == null ? "" : pageType;
	}

	public List<GoodsData> getGoodsDataList() {
		return goodsDataList;
	}

	public InterstitialDialogData getInterstitialDialogData() {
		return interstitialDialogData;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public boolean isOfficialMessage() {
		return type < 2000;
	}

	/**
	 * Messages that lead to another screen show the "see more" button; 1001 and 2008 only open
	 * the message list itself.
	 */
	public boolean isShowSeeMoreBtn() {
		return type != 1001 && type != 2008;
	}

	/**
	 * A preview row is shown when the message carries a media, medal or order.
	 */
	public boolean isShowPreviewImage() {
		return mediaData != null || medalData != null || orderData != null;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setMediaData(MediaData mediaData) {
		this.mediaData = mediaData;
	}

	public void setMedalData(MedalData medalData) {
		this.medalData = medalData;
	}

	public void setOrderData(OrderData orderData) {
		this.orderData = orderData;
	}

	public void setPromotionsData(PromotionsData promotionsData) {
		this.promotionsData = promotionsData;
	}

	public void setTopicCollData(TopicCollData topicCollData) {
		this.topicCollData = topicCollData;
	}

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}

	public void setGoodsDataList(List<GoodsData> goodsDataList) {
		this.goodsDataList = goodsDataList;
	}

	public void setInterstitialDialogData(InterstitialDialogData interstitialDialogData) {
		this.interstitialDialogData = interstitialDialogData;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
}
