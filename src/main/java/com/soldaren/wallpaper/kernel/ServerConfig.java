/*
 * Keeps the app's server-driven settings in one shared map of string keys, filled from an XML file
 * on external storage or, when no file parses, from built-in defaults. The single instance is
 * built during class initialisation; its constructor tries the saved file through loadCache and
 * seeds defaults only if that fails. loadServerConfig starts a worker thread that asks up to three
 * hosts in turn for fresh XML, overwrites the same file, reparses it, and on success marks the
 * update complete and calls registered listeners. Readers use getConfig or the typed static
 * getters, which lock configMap, while listener handling and parsing share the singleton's
 * monitor.
 */
package com.soldaren.wallpaper.kernel;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.config.IServerConfig;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.Util;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalFileDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.ad.AdStrategy;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All mutable state lives in the singleton returned by getInstance plus the static fallback fields
 * below; the listener list and the parse step are guarded by that object's monitor, the settings
 * map by its own.
 */
public class ServerConfig implements IServerConfig{
	private static final String TAG = "ServerConfig";
	/**
	 * Preference key under which loadFromNetwork stores the wall-clock milliseconds of the last
	 * successful download; loadServerConfig reads it back with 0 as the value for "never
	 * downloaded".
	 */
	private static final String updateTimeKey = "update_config_time";

	/**
	 * Each constant's string value, not the XML item name, is the key in configMap; several XML
	 * items map to differently named keys, e.g. the quit_app_ad item fills QUIT_STREAMAD_ENABLE
	 * and QUIT_STREAMAD_SRC.
	 */
	public static final String UPDATE_VERSION = "update_version";
	public static final String UPDATE_URL = "update_url";
	public static final String UPDATE_TYPE = "update_type";

	/**
	 * AD_ENABLE and the two image URL keys after it are all filled from one XML item named ad; its
	 * enable, duoduomBaidu1 and duoduomGDT1 attributes supply them.
	 */
	public static final String AD_ENABLE = "ad_enable";
	public static final String DUODUOM_BAIDU_1 = "duoduom_baidu_1";
	public static final String DUODUOM_GDT_1 = "duoduom_gdt_1";
    public static final String AD_STAT = "ad_stat";
	public static final String GDT_ID_ACCOUNT = "gdt_id_account";
    public static final String BANNER_AD_ENABLE = "banner_ad_enable";
	public static final String BANNER_AD_SRC = "banner_ad_src";
	public static final String BANNER_AD_START = "banner_ad_start";
	public static final String BANNER_AD_INTERVAL = "banner_ad_interval";
	public static final String BANNER_AD_ALL = "banner_ad_all";
	/**
	 * This key string is upper case while its neighbours are lower case; HashMap keys are
	 * case-sensitive, so lookups must go through the constant rather than a hand-typed lower-case
	 * key.
	 */
	public static final String BANNER_AD_DURATION = "BANNER_AD_DURATION";

	public static final String LOADING_AD_ENABLE = "loading_ad_enable";
	public static final String LOADING_AD_SRC = "loading_ad_src";
	public static final String LOADING_AD_DURATION = "loading_ad_duration";
	public static final String LOADING_AD_SLIDE_ENABLE = "loading_ad_slide_enable";
	public static final String LOADING_BANNER_AD_ENABLE = "loading_banner_ad_enable";
	public static final String LOADING_BANNER_AD_SRC = "loading_banner_ad_src";
	public static final String LOADING_BANNER_AD_DURATION = "loading_banner_ad_duration";

	public static final String DD_APP_WALL_ENABLE = "dd_app_wall_enable";
	public static final String DD_APP_WALL_URL = "dd_app_wall_url";

	public static final String VIDEODESK_RECOMM_SEARCH_ENABLE = "videodesk_recomm_search_enable";
	public static final String VIDEODESK_RECOMM_SEARCH_ICON = "videodesk_recomm_search_icon";
	public static final String VIDEODESK_RECOMM_SEARCH_URL = "videodesk_recomm_search_url";
	public static final String VIDEODESK_RECOMM_SEARCH_NAME = "videodesk_recomm_search_name";
	public static final String VIDEODESK_RECOMM_SEARCH_INTRO = "videodesk_recomm_search_intro";
	public static final String VIDEODESK_RECOMM_MINE_ENABLE = "videodesk_recomm_mine_enable";
	public static final String VIDEODESK_RECOMM_MINE_ICON = "videodesk_recomm_mine_icon";
	public static final String VIDEODESK_RECOMM_MINE_URL = "videodesk_recomm_mine_url";
	public static final String VIDEODESK_RECOMM_MINE_NAME = "videodesk_recomm_mine_name";
	public static final String VIDEODESK_RECOMM_MINE_INTRO = "videodesk_recomm_mine_intro";
	public static final String APP_RECOMM_SEARCH = "app_recomm_search";
	public static final String VIDEODESK_APP_MARKET = "videodesk_app_market";

	public static final String SPLASHAD_SRC = "splashad_src";
	public static final String SPLASHAD_DELAYTIME = "splashad_delaytime";
	public static final String SPLASHAD_HOT_ENABLE = "splashad_hot_enable";
	public static final String SPLASHAD_HOT_TIME = "splashad_hot_time";

	public static final String VIDEOAD_SRC = "videoad_src";
	public static final String VIDEOAD_STYLE = "videoad_style";
	public static final String VIDEOAD_STARTPOS = "videoad_startpos";
	public static final String VIDEOAD_INTERVAL = "videoad_interval";
	public static final String VIDEOAD_AD_VALID_TIMES = "videoad_ad_valid_times";
	public static final String VIDEOAD_AD_PLAY_VIDEO = "videoad_ad_play_video";

	public static final String STREAMAD_SRC = "streamad_src";
	public static final String STREAMAD_STYLE = "streamad_style";
	public static final String STREAMAD_STARTPOS = "streamad_startpos";
	public static final String STREAMAD_INTERVAL = "streamad_interval";
	public static final String STREAMAD_AD_VALID_TIMES = "streamad_ad_valid_times";
	public static final String STREAMAD_AD_PLAY_VIDEO = "streamad_ad_play_video";

	public static final String DRAWAD_ENABLE = "drawad_enable";
	public static final String DRAWAD_SRC = "drawad_src";
	public static final String DRAWAD_STARTPOS = "drawad_startpos";
	public static final String DRAWAD_INTERVAL = "drawad_interval";
	public static final String DRAWAD_AD_VALID_TIMES = "drawad_ad_valid_times";

	/**
	 * Filled from the request_permission_when_start item's value attribute; the next key is the
	 * only one that can be committed as null when its item is missing from the file.
	 */
	public static final String BOOT_PERMISSION_ENABLE = "boot_permission_enable";
	public static final String ORIGIN_UNLOCK_REWARD_AD_ENABLE = "origin_unlock_reward_ad_enable";

	public static final String CDN_TEST_TIMEOUT = "cdn_test_timeout";
	/**
	 * The stored key string is spelled differently from the constant's name; always look it up
	 * through the constant.
	 */
	public static final String CDN_TEST_TIMES = "cdn_tst_times";
	public static final String CDN_TEST_SITE1 = "cdn_test_site1";
    public static final String CDN_TEST_URL1 = "cdn_test_url1";
	public static final String CDN_TEST_SITE2 = "cdn_test_site2";
    public static final String CDN_TEST_URL2 = "cdn_test_url2";
    /**
     * These three entries are the ordered host list fetchConfigXml tries, so a parsed server_test
     * item changes where the next download is requested from.
     */
    public static final String SERVER_TEST_IP1 = "server_test_ip1";
    public static final String SERVER_TEST_IP2 = "server_test_ip2";
	public static final String SERVER_TEST_IP3 = "server_test_ip3";
    public static final String SERVER_TEST_URL = "server_test_url";
	public static final String HIDE_DDLOCK = "hide_ddlock";
	public static final String HIDE_WPPLUGIN_LOCK = "hide_wpplugin_lock";
	public static final String HIDE_UPLOAD = "hide_upload";
	public static final String LIST_ITEM_IMAGESIZE = "list_item_imagesize";
	public static final String VIDEO_LIST_ITEM_COLUMN = "video_list_item_column";
	public static final String DEFAULT_SEARCH_KEYWORD = "default_search_keyword";
	public static final String SHOW_BAIDU_SEARCH = "show_baidu_search";
	public static final String BAIDU_FEEDS_URL = "baidu_feeds_url";
	public static final String BAIDU_FEEDS_TITLE = "baidu_feeds_title";
	public static final String NAVIGATOR_FEEDS_NAME = "navigator_feeds_name";
	public static final String SHOW_SEXY_AlBUMS = "show_sexy_albums";
    public static final String VWP_SETTING = "vwp_setting";
    /**
     * Written only by loadCache; the constructor's default table does not seed it, so getConfig
     * returns null for it until some saved file parses.
     */
    public static final String BCS_HOST = "bcs_host";
	public static final String REFRESH_REALTIME_POSTLIST = "refresh_realtime_postlist";
	public static final String UPLOAD_TAGS = "upload_tags";
	/**
	 * The four tab keys start from mDefaultHPNew in loadCache and, like BCS_HOST, are absent from
	 * the constructor's defaults.
	 */
	public static final String TAB_VDESK = "tab_vdesk";
	public static final String TAB_WP = "tab_wp";
	public static final String TAB_COMMUNITY = "tab_community";
	public static final String TAB_DIY_VIDEO = "page_diy_video";
	public static final String SHARE_DOMAIN = "share_domain";
	public static final String HELP_DOMAIN = "help_domain";
	public static final String SHOUBAI_DOWNLOAD = "shoubai_download";
	public static final String CHILD_APP_URL = "recommend_app_url";
	public static final String VIDEO_ENCODER_URL = "video_encoder_url";
	public static final String DEFAULT_SEARCH_MUSIC = "default_search_music";
	public static final String AETEMP_ENABLE = "aetemp_enable";
	public static final String COMMENT_INTERVAL = "comment_interval";	// 评论间隔
	public static final String COMMENT_INTERVAL_TEXT = "comment_interval_text"; // 评论时间限制提示
	public static final String WPPLUGIN_MARKET = "wpplugin_market";
	public static final String WPPLUGIN_UM_WEIGHT = "wpplugin_um_weight";
	public static final String WPPLUGIN_UPDATE_ENABLE = "wpplugin_update_enable";
	public static final String WPPLUGIN_UPDATE_SHOW_COUNT = "wpplugin_update_show_count";
	public static final String WPPLUGIN_UPDATE_INTERVAL_TIME = "wpplugin_update_interval_time";
	public static final String YOUKU_VIDEO_SHOW_ENABLE = "youku_video_show_enable";
	public static final String YOUKU_VIDEO_AD_ENABLE = "youku_video_ad_enable";
	public static final String REWARD_AD_ENABLE = "reward_ad_enable";
	public static final String REWARD_AD_SRC = "reward_ad_src";
	public static final String REWARD_AD_COUNT = "reward_ad_count";
	public static final String REWARD_AD_CANCEL_ENABLE = "reward_ad_cancel_enable";
	/**
	 * The image reward keys are read from an item named image_down_reward_ad, with the count taken
	 * from its reward_count attribute.
	 */
	public static final String IMAGE_REWARD_AD_ENABLE = "image_reward_ad_enable";
	public static final String IMAGE_REWARD_AD_SRC = "image_reward_ad_src";
	public static final String IMAGE_REWARD_AD_COUNT = "image_reward_ad_count";
	public static final String IMAGE_REWARD_AD_CANCEL_ENABLE = "image_reward_ad_cancel_enable";
	public static final String SLIDE_REWARD_AD_ENABLE = "slide_reward_ad_enable";
	public static final String SLIDE_REWARD_AD_SRC = "slide_reward_ad_src";
	public static final String TEMP_REWARD_AD_ENABLE = "temp_reward_ad_enable";
	public static final String TEMP_REWARD_AD_SRC = "temp_reward_ad_src";
	/**
	 * Both quit keys come from the quit_app_ad item's enable and src attributes.
	 */
	public static final String QUIT_STREAMAD_ENABLE = "quit_streamad_enable";
	public static final String QUIT_STREAMAD_SRC = "quit_streamad_src";
	public static final String MINE_BOTTOM_BANNER_AD_ENABLE = "mine_bottom_banner_ad_enable";
	public static final String MINE_BOTTOM_BANNER_AD_SRC = "mine_bottom_banner_ad_src";
	public static final String USER_POST_STREAMAD_ENABLE = "user_post_streamad_enable";
	public static final String USER_POST_STREAMAD_SRC = "user_post_streamad_src";
	public static final String USER_POST_STREAMAD_STARTPOS = "user_post_streamad_startpos";
	public static final String USER_POST_STREAMAD_INTERVAL = "user_post_streamad_interval";
	public static final String USER_POST_STREAMAD_AD_VALID_TIMES = "user_post_streamad_ad_valid_times";
	public static final String USER_POST_STREAMAD_AD_PLAY_VIDEO = "user_post_streamad_ad_play_video";
	/**
	 * The three verify flags and the number rule come from one phone_verify_setting item, whose
	 * attributes are named show_in_send_comment, show_in_login_success, show_in_click_upload and
	 * phone_number_rule.
	 */
	public static final String PHONE_VERIFY_COMMENT_ENABLE = "phone_verify_comment_enable";
	public static final String PHONE_VERIFY_LOGIN_ENABLE = "phone_verify_login_enable";
	public static final String PHONE_VERIFY_UPLOAD_ENABLE = "phone_verify_upload_enable";
	public static final String PHONE_NUMBER_RULE = "phone_number_rule";
	/**
	 * Each of these three comes from the enable_remind attribute of a separate item:
	 * wpplugin_image_update, wpplugin_set_install and wpplugin_auto_install respectively.
	 */
	public static final String IMAGE_WPPLUGIN_UPDATE_REMIND_ENABLE = "image_wpplugin_update_remind_enable";
	public static final String WPPLUGIN_INSTALL_REMIND_ENABLE = "wpplugin_install_remind_enable";
	public static final String WPPLUGIN_AUTO_INSTALL_REMIND_ENABLE = "wpplugin_auto_install_remind_enable";

	/**
	 * Mutable statics: both the constructor and every loadCache call read them as the update
	 * fallback, so a value assigned before a load becomes that load's fallback.
	 */
	public  static String mDefaultUpdateVersion = "";
	public  static String mDefaultUpdateUrl = "";
	public  static String mDefaultUpdateType = "";

	/**
	 * Fallbacks are kept as strings even for numbers and flags, matching what the XML parser
	 * yields; conversion happens only in the typed getters.
	 */
	public static final String mDefaultAdState = "false";
	public static final String mDefaultBCSHost = "http://upload.cdn.appsite.example";
	public static final String mDefaultGdtIdAccount = "your_gdt_account";
	public static final String mDefaultCdnTestTimeout = "8000";
	public static final String mDefaultCdnTestTimes = "3";
	public static final String mDefaultCdnTestSite1 = "cdn1.appvendor.example";
	public static final String mDefaultCdnTestURL1 = "http://cdn1.appvendor.example/wallpaper/test/verify.test";
	public static final String mDefaultCdnTestSite2 = "cdn2.appvendor.example";
    public static final String mDefaultCdnTestURL2 = "http://cdn2.appvendor.example/wallpaper/test/verify.test";
	public static final String mDefaultServerIP1 = System.getProperty("wallpaper.server.host", "www.appsite.example");
	public static final String mDefaultServerIP2 = System.getProperty("wallpaper.server.host", "203.0.113.10");
	public static final String mDefaultServerIP3 = System.getProperty("wallpaper.server.host", "203.0.113.11");
    public static final String mDefaultServerTestURL = "http://" + System.getProperty("wallpaper.server.host", "www.appsite.example") + "/wallpaper/test/verify.test";
	/**
	 * Handed out unchanged as the PHONE_NUMBER_RULE fallback; nothing in this class interprets it.
	 */
	public static final String mDefaultPhoneNumberRule = "XigoMTNbMC05XSl8KDE0WzAtOV0pfCgxNVswLTldKXwoMTZbMC05XSl8KDE3WzAtOV0pfCgxOFswLTldKXwoMTlbMC05XSkpXGR7OH0k";

	public static final String mDefaultHelpDomain = "help.appsite.example";
	public static final String mDefaultShareDomain = "share.appsite.example";
	/**
	 * Shared fallback for all four tab keys in loadCache.
	 */
	public static final String mDefaultHPNew = "[]";

	public static final String mDefaultSearchKeyword = "";

	public static final String mDefaultCommentIntervalText = "您评论的太快了，休息一下在评论吧";

	public static final String mDefaultShoubaiDownload = "false";

	public static final String mDefaultDuoduomBaidu1 = "http://up1.cdn.appsite.example/other/banner_baidu_1.jpg";
	public static final String mDefaultDuoduomGDT1 = "http://up1.cdn.appsite.example/other/banner_gdt_4.80.950.1.jpg";

	public static final String mDefaultSearchMusic = "抖音";

	public static final String mDefaultWPPluginMarket = "";
	/**
	 * Kept as the string "0.33"; readers turn it into a number themselves.
	 */
	public static final String mDefaultWPPluginUMWeight = "0.33";
	public static final String mDefaultWPPluginUpdateEnable = "0";
	public static final String mDefaultWPPluginUpdateShowCount = "3";
	public static final String mDefaultWPPluginUpdateIntervalTime = "6";
	public static final String mDefaultImageWPPluginUpdateRemindEnable = "0";
	public static final String mDefaultWPPluginInstallRemindEnable = "0";
	public static final String mDefaultWPPluginAutoInstallRemindEnable = "0";

	/**
	 * loadCache starts its banner and loading-ad locals from literals equal to these rather than
	 * from the constants, so editing a value here changes only what the constructor seeds.
	 */
	public static final String mDefaultBannerAdEnable = "0";
	public static final String mDefaultBannerAdSource = "baidu";
	public static final String mDefaultBannerAdStart = "3";
	public static final String mDefaultBannerAdInterval = "0";
	public static final String mDefaultBannerAdAll = "5";
	public static final String mDefaultBannerAdDuration = "5";

	public static final String mDefaultLoadingAdEnable = "0";
	public static final String mDefaultLoadingAdSrc = "bd";
	public static final String mDefaultLoadingAdDuration = "3";
	public static final String mDefaultLoadingAdSlideEnable = "1";
	public static final String mDefaultLoadingBannerAdEnable = "0";
	public static final String mDefaultLoadingBannerAdSrc = "bd";
	public static final String mDefaultLoadingBannerAdDuration = "3";

	public static final String mDefaultDDAppWallEnable = "0";
	public static final String mDefaultDDAppWallUrl = "http://apps.partnersite.example/baby/cartoon.php?act=recapp&appid=1003";
	public static final String mDefaultChildAppUrl = "http://apps.partnersite.example/baby/cartoon.php?act=recapp&appid=1003";

	public static final String mDefaultVideodeskRecommSearchEnable = "0";
	public static final String mDefaultVideodeskRecommSearchIcon = "";
	public static final String mDefaultVideodeskRecommSearchUrl = "";
	public static final String mDefaultVideodeskRecommSearchName = "";
	public static final String mDefaultVideodeskRecommSearchIntro = "";
	public static final String mDefaultVideodeskRecommMineEnable = "0";
	public static final String mDefaultVideodeskRecommMineIcon = "";
	public static final String mDefaultVideodeskRecommMineUrl = "";
	public static final String mDefaultVideodeskRecommMineName = "";
	public static final String mDefaultVideodeskRecommMineIntro = "";
	public static final String mDefaultAppRecommSearch = "{}";
	public static final String mDefaultVideodeskAppMarket = "";
	public static final String mDefaultVideoEncoderUrl = "http://up1.cdn.appsite.example/videodesk/video_encoder.zip";

	/**
	 * As with the banner values, loadCache starts the splash, video and stream ad locals from
	 * matching literals, while the constructor uses these constants.
	 */
	public static final String mDefaultSplashAdSrc = "tx";
	public static final String mDefaultSplashAdDelayTime = "7";
	public static final String mDefaultSplashAdHotEnable = "0";
	public static final String mDefaultSplashAdHotTime = "90";
	public static final String mDefaultVideoAdSrc = "tx";
	public static final String mDefaultVideoAdStyle = "picblock";
	public static final String mDefaultVideoAdStartPos = "10";
	public static final String mDefaultVideoAdInterval = "10";
	public static final String mDefaultVideoAdValidTimes = "0";
	public static final String mDefaultVideoAdPlayVideo = "show";
	public static final String mDefaultStreamAdSrc = "tx";
	public static final String mDefaultStreamAdStyle = "fullline";
	public static final String mDefaultStreamAdStartPos = "4";
	public static final String mDefaultStreamAdInterval = "8";
	public static final String mDefaultStreamAdValidTimes = "0";
	public static final String mDefaultStreamAdPlayVideo = "show";
	public static final String mDefaultDrawAdEnable = "0";
	public static final String mDefaultDrawAdSrc = "tt";
	public static final String mDefaultDrawAdStartPos = "3";
	public static final String mDefaultDrawAdInterval = "6";
	public static final String mDefaultDrawAdValidTimes = "2";
	public static final String mDefaultUserPostStreamAdSrc = "tx";
	public static final String mDefaultUserPostStreamAdEnable = "0";
	public static final String mDefaultUserPostStreamAdStartPos = "2";
	public static final String mDefaultUserPostStreamAdInterval = "6";
	public static final String mDefaultUserPostStreamAdValidTimes = "0";
	public static final String mDefaultUserPostStreamAdPlayVideo = "show";
	public static final String mDefaultPhoneVerifyCommentEnable = "false";
	public static final String mDefaultPhoneVerifyLoginEnable = "false";
	public static final String mDefaultPhoneVerifyUploadEnable = "false";

	public static final String mDefaultYoukuVideoShowEnable = "0";
	public static final String mDefaultYoukuVideoAdEnable = "0";
	public static final String mDefaultRewardAdEnable = "0";
	public static final String mDefaultRewardAdSrc = "tt";
	public static final String mDefaultRewardAdCount = "5";
	public static final String mDefaultRewardAdCancelEnable = "0";
	public static final String mDefaultImageRewardAdEnable = "0";
	public static final String mDefaultImageRewardAdSrc = "tt";
	public static final String mDefaultImageRewardAdCount = "5";
	public static final String mDefaultImageRewardAdCancelEnable = "0";
	public static final String mDefaultSlideRewardAdEnable = "0";
	public static final String mDefaultSlideRewardAdSrc = "tt";
	public static final String mDefaultTempRewardAdEnable = "0";
	public static final String mDefaultTempRewardAdSrc = "tt";
	public static final String mDefaultQuitStreamAdEnable = "0";
	public static final String mDefaultQuitStreamAdSrc = "tx";
	public static final String mDefaultMineBottomBannerAdEnable = "0";
	public static final String mDefaultMineBottomBannerAdSrc = "tx";
	public static final String mDefaultBootPermissionEnable = "true";

	public static final String mDefaultNavigatorFeedsName = "发现";
	/**
	 * Starts at "1" but the static block right after replaces it during class initialisation,
	 * giving "0" whenever AdStrategy.isAdProhibit() returns true at that moment; later changes in
	 * that answer are not picked up.
	 */
	public static String mDefaultAdEnable = "1";
	static {
		mDefaultAdEnable = AdStrategy.isAdProhibit() ? "0" : "1";
	}
	public static final String mDefaultUploadTags = "壁纸|自拍|文字|随手拍|明星|二次元|王者荣耀|萌宠|花|爱情|鹿晗|TFBoys|汽车|头像|搞怪|美女|高清|游戏|性感|风景";
	/**
	 * Null fallbacks: loadCache creates fresh lists only when a feed item carries both a URL and a
	 * title, so with no such item the two feed keys hold null.
	 */
	public static final ArrayList<String> mDefaultBaiduFeedsUrl = null;
	public static final ArrayList<String> mDefaultBaiduFeedsTitle = null;
	/**
	 * The field initialiser says "true", but the static block below always rewrites this before
	 * the singleton is built.
	 */
	public static String mDefaultHideDDLock = "true";
	public static final String mDefaultHideUpload = "false";
	public static String mDefaultHideWPPluginLock = "true";
	public static String mDefaultShowSexyAlbums = "true";
	public static String mDefaultVWPSetting = "3";
	static {
		// Runs once during class initialisation and before the singleton's static block further
		// down, so the constructor and every loadCache see these per-channel values.
		mDefaultHideDDLock = "false";
		mDefaultShowSexyAlbums = "true";
		// oppo渠道使用单独的默认值
		if (CommonUtils.getInstallSrc().contains("oppo")) {
			mDefaultVWPSetting = "0";
			mDefaultHideDDLock = "true";
			mDefaultShowSexyAlbums = "false";
		}
	}

	public static final String mDefaultListItemSize = "square";
	public static final String mDefaultVideoListItemColumn = "3";

	public  static final String mDefaultCommentInterval = "5"; // 默认评论间隔
    public static final String mDefaultRefreshRealtimePostlist = "false";
    public static final String mDefaultShowBaiduSearch = "false";
	/**
	 * The CONFIG directory string and "config.tmp" are joined with no separator inserted;
	 * loadFromNetwork writes this path and loadCache reads it.
	 */
	private static String configFilePath = DirManager.getInstance().getExternalFileDir(EExternalFileDir.CONFIG) + "config.tmp";
	public static final String mDefaultAETempEnable = "false";
	/**
	 * Singleton; its monitor guards configListeners, updateComplete checks in addConfigListener,
	 * and loadCache, which is synchronised on the same object.
	 */
	private static final ServerConfig instance;
	/**
	 * Registered callbacks; addConfigListener rejects duplicates by equals while delConfigListener
	 * removes by identity.
	 */
	private ArrayList<IServerConfig.IConfigListener> configListeners = new ArrayList<>();
	/**
	 * Current settings; guarded by its own lock, separate from the instance monitor, so a reader
	 * waits only for loadCache's final bulk put and never for XML parsing.
	 */
	private final HashMap<String, Object> configMap = new HashMap<>();
	/**
	 * Set true by the worker after a successful reload and reset at the start of loadServerConfig;
	 * addConfigListener uses it to call late registrants at once.
	 */
	private boolean updateComplete = false;

	static {
		// Placed after every non-constant static default, because static initialisers run in
		// textual order; building the singleton earlier would let the constructor read null for
		// fields such as mDefaultAdEnable or mDefaultServerIP1.
		instance = new ServerConfig();
	}

	/**
	 * Returns the config XML from the first of three hosts that yields data, or null when all
	 * three give none. Hosts come from configMap, so they are the last parsed server_test values
	 * or the defaults. Each request completes through execute() before the loop moves on, so this
	 * blocks and is called from the worker thread in loadFromNetwork.
	 */
	private byte[] fetchConfigXml() {
		// server_ip
		String ip1 = (String)getConfig(SERVER_TEST_IP1);
		String ip2 = (String)getConfig(SERVER_TEST_IP2);
		String ip3 = (String)getConfig(SERVER_TEST_IP3);
		// Order matters: index 0 is always tried first, and later hosts are reached only when
		// earlier ones return null data.
		String[] serverIpArr = {ip1, ip2, ip3};
		byte[] data;
		String serverIp;
		for (int i=0; i<serverIpArr.length; i++) {
			serverIp = serverIpArr[i];
			// Example: if the first host returns null data and the second returns bytes, the loop
			// stops at the second, logs it, and the third is never asked.
			data = AppDepend.Ins.provideDataManager().getConfig(serverIp).execute().getData();
			if (data != null) {
				// Records which host answered as a statistics event keyed "server_ip".
				final HashMap<String, String> durationMap = new HashMap<>();
				durationMap.put("server_ip", serverIp);
				StatisticsHelper.onEvent(CommonUtils.getAppContext(), "GET_SERVER_CONFIG", durationMap);
				DDLog.d(TAG, "getConfig: server_ip = " + serverIp);
				// Only the part under a config element, as extracted by Util.getExactXml, is
				// returned; those are the bytes later written to the file.
				return Util.getExactXml(data, "config");
			}
		}
		return null;
	}

	/**
	 * Calls every listener on the calling thread, which from loadFromNetwork is the worker. The
	 * monitor is held during callbacks, so a slow listener delays addConfigListener,
	 * delConfigListener and any loadCache until it returns.
	 */
	private void notifyConfigListeners() {
		DDLog.d(TAG, "informConfigListener");
		synchronized (instance) {
			// Callbacks must not add or remove listeners: the same thread re-enters the monitor
			// and would change the list while this for-each loop iterates it, which ArrayList's
			// iterator reports with ConcurrentModificationException.
			for (IServerConfig.IConfigListener listener : this.configListeners) {
				listener.OnConfigListener();
			}
		}
	}

	/**
	 * Each call starts its own thread; overlapping reloads each write the file and parse it, with
	 * loadCache's monitor running their parses one at a time.
	 */
	private void loadFromNetwork() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DDLog.d(TAG, "loadFromNetwork Thread, ThreadID = " + Thread.currentThread().getId());
				boolean bDownloadSuc = false;
				byte[] config = fetchConfigXml();
				if (config != null) {
					bDownloadSuc = true;
					// The bytes are decoded with the platform default charset before writing, and
					// loadCache then reparses from the file, so the file is the single source for
					// both fresh and previously saved settings.
					FileUtils.writeString2SDCardFile(configFilePath, new String(config));
					// 记下当前下载配置的时间
					long currentTime = System.currentTimeMillis();
					// Only a successful download refreshes this timestamp.
					SPUtils.savePrefLong(BaseApplicatoin.getContext(), updateTimeKey, currentTime);

					UmengEvent.logServiceConfigGet("success"); //服务器参数下载成功

				} else {
					// 网络错误
					UmengEvent.logServiceConfigGet("failed");
				}

				// Reached on both branches: after a failed download the previously saved file is
				// reparsed, so listeners still fire if an older file exists; if no file parses,
				// updateComplete stays false and nobody is notified.
				if (loadCache(bDownloadSuc)) {
					// Set before notifying, so a listener added from another thread while
					// callbacks run waits for the monitor, then sees true and is called at once
					// instead of being missed.
					updateComplete = true;
					notifyConfigListeners();
				}
			}
		}).start();
	}

	/**
	 * Returns the object built during class initialisation; every caller shares it.
	 */
	public static ServerConfig getInstance() {
		return instance;
	}

	/**
	 * Parses any saved file first and seeds defaults only when that fails, so values from a good
	 * file are never overwritten here.
	 */
	public ServerConfig() {
		// For the singleton the field initialiser has already set the path before this runs; the
		// check re-derives the same path if it is null.
		if (ServerConfig.configFilePath == null) {
			ServerConfig.configFilePath = DirManager.getInstance().getExternalFileDir(EExternalFileDir.CONFIG) + "config.tmp";
		}

		// No download has happened yet, so the outcome depends only on whether a previously saved
		// file exists and parses.
		boolean bLoadSuc = loadCache(false);

		// Default table: BCS_HOST, the four tab keys and ORIGIN_UNLOCK_REWARD_AD_ENABLE are not
		// seeded, so getConfig returns null for them until a later loadCache succeeds.
		if (!bLoadSuc) {

			// 设置默认值
			// 服务器的参数设置
			configMap.put(AD_ENABLE, mDefaultAdEnable);
			configMap.put(DUODUOM_BAIDU_1, mDefaultDuoduomBaidu1);
			configMap.put(DUODUOM_GDT_1, mDefaultDuoduomGDT1);
            configMap.put(AD_STAT, mDefaultAdState);
			configMap.put(GDT_ID_ACCOUNT, mDefaultGdtIdAccount);
			configMap.put(SPLASHAD_SRC, mDefaultSplashAdSrc);
			configMap.put(SPLASHAD_DELAYTIME, mDefaultSplashAdDelayTime);
			configMap.put(SPLASHAD_HOT_ENABLE, mDefaultSplashAdHotEnable);
			configMap.put(SPLASHAD_HOT_TIME, mDefaultSplashAdHotTime);
			configMap.put(VIDEOAD_SRC, mDefaultVideoAdSrc);
			configMap.put(VIDEOAD_STYLE, mDefaultVideoAdStyle);
			configMap.put(VIDEOAD_STARTPOS, mDefaultVideoAdStartPos);
			configMap.put(VIDEOAD_INTERVAL, mDefaultVideoAdInterval);
			configMap.put(VIDEOAD_AD_VALID_TIMES, mDefaultVideoAdValidTimes);
			configMap.put(VIDEOAD_AD_PLAY_VIDEO, mDefaultVideoAdPlayVideo);
			configMap.put(STREAMAD_SRC, mDefaultStreamAdSrc);
			configMap.put(STREAMAD_STYLE, mDefaultStreamAdStyle);
			configMap.put(STREAMAD_STARTPOS, mDefaultStreamAdStartPos);
			configMap.put(STREAMAD_INTERVAL, mDefaultStreamAdInterval);
			configMap.put(STREAMAD_AD_VALID_TIMES, mDefaultStreamAdValidTimes);
			configMap.put(STREAMAD_AD_PLAY_VIDEO, mDefaultStreamAdPlayVideo);
			configMap.put(DRAWAD_ENABLE, mDefaultDrawAdEnable);
			configMap.put(DRAWAD_SRC, mDefaultDrawAdSrc);
			configMap.put(DRAWAD_STARTPOS, mDefaultDrawAdStartPos);
			configMap.put(DRAWAD_INTERVAL, mDefaultDrawAdInterval);
			configMap.put(DRAWAD_AD_VALID_TIMES, mDefaultDrawAdValidTimes);
			configMap.put(UPDATE_VERSION, mDefaultUpdateVersion);
			configMap.put(UPDATE_URL, mDefaultUpdateUrl);
			configMap.put(UPDATE_TYPE, mDefaultUpdateType);
			configMap.put(CDN_TEST_TIMEOUT, mDefaultCdnTestTimeout);
			configMap.put(CDN_TEST_TIMES, mDefaultCdnTestTimes);
			configMap.put(CDN_TEST_SITE1, mDefaultCdnTestSite1);
            configMap.put(CDN_TEST_URL1, mDefaultCdnTestURL1);
            configMap.put(CDN_TEST_SITE2, mDefaultCdnTestSite2);
            configMap.put(CDN_TEST_URL2, mDefaultCdnTestURL2);
			configMap.put(SERVER_TEST_IP1, mDefaultServerIP1);
			configMap.put(SERVER_TEST_IP2, mDefaultServerIP2);
			configMap.put(SERVER_TEST_IP3, mDefaultServerIP3);
			configMap.put(SERVER_TEST_URL, mDefaultServerTestURL);
			configMap.put(HIDE_DDLOCK, mDefaultHideDDLock);
			configMap.put(HIDE_WPPLUGIN_LOCK, mDefaultHideWPPluginLock);
			configMap.put(HIDE_UPLOAD, mDefaultHideUpload);
			// Both feed keys store null here, so getConfig returns null for them exactly as it
			// would for an unknown key.
			configMap.put(BAIDU_FEEDS_URL, mDefaultBaiduFeedsUrl);
			configMap.put(BAIDU_FEEDS_TITLE, mDefaultBaiduFeedsTitle);
			configMap.put(SHOW_SEXY_AlBUMS, mDefaultShowSexyAlbums);
			configMap.put(LIST_ITEM_IMAGESIZE, mDefaultListItemSize);
			configMap.put(VIDEO_LIST_ITEM_COLUMN, mDefaultVideoListItemColumn);
			configMap.put(DEFAULT_SEARCH_KEYWORD, mDefaultSearchKeyword);
			configMap.put(SHOW_BAIDU_SEARCH, mDefaultShowBaiduSearch);
			configMap.put(NAVIGATOR_FEEDS_NAME, mDefaultNavigatorFeedsName);
			configMap.put(VWP_SETTING, mDefaultVWPSetting);
			configMap.put(REFRESH_REALTIME_POSTLIST, mDefaultRefreshRealtimePostlist);
			configMap.put(UPLOAD_TAGS, mDefaultUploadTags);
			configMap.put(BANNER_AD_ENABLE, mDefaultBannerAdEnable);
			configMap.put(BANNER_AD_SRC, mDefaultBannerAdSource);
			configMap.put(BANNER_AD_START, mDefaultBannerAdStart);
			configMap.put(BANNER_AD_INTERVAL, mDefaultBannerAdInterval);
			configMap.put(BANNER_AD_ALL, mDefaultBannerAdAll);
			configMap.put(BANNER_AD_DURATION, mDefaultBannerAdDuration);
			configMap.put(LOADING_AD_ENABLE, mDefaultLoadingAdEnable);
			configMap.put(LOADING_AD_SRC, mDefaultLoadingAdSrc);
			configMap.put(LOADING_AD_DURATION, mDefaultLoadingAdDuration);
			configMap.put(LOADING_AD_SLIDE_ENABLE, mDefaultLoadingAdSlideEnable);
			configMap.put(LOADING_BANNER_AD_ENABLE, mDefaultLoadingBannerAdEnable);
			configMap.put(LOADING_BANNER_AD_SRC, mDefaultLoadingBannerAdSrc);
			configMap.put(LOADING_BANNER_AD_DURATION, mDefaultLoadingBannerAdDuration);
			configMap.put(DD_APP_WALL_ENABLE, mDefaultDDAppWallEnable);
			configMap.put(DD_APP_WALL_URL, mDefaultDDAppWallUrl);
			configMap.put(VIDEODESK_RECOMM_SEARCH_ENABLE, mDefaultVideodeskRecommSearchEnable);
			configMap.put(VIDEODESK_RECOMM_SEARCH_ICON, mDefaultVideodeskRecommSearchIcon);
			configMap.put(VIDEODESK_RECOMM_SEARCH_URL, mDefaultVideodeskRecommSearchUrl);
			configMap.put(VIDEODESK_RECOMM_SEARCH_NAME, mDefaultVideodeskRecommSearchName);
			configMap.put(VIDEODESK_RECOMM_SEARCH_INTRO, mDefaultVideodeskRecommSearchIntro);
			configMap.put(VIDEODESK_RECOMM_MINE_ENABLE, mDefaultVideodeskRecommMineEnable);
			configMap.put(VIDEODESK_RECOMM_MINE_ICON, mDefaultVideodeskRecommMineIcon);
			configMap.put(VIDEODESK_RECOMM_MINE_URL, mDefaultVideodeskRecommMineUrl);
			configMap.put(VIDEODESK_RECOMM_MINE_NAME, mDefaultVideodeskRecommMineName);
			configMap.put(VIDEODESK_RECOMM_MINE_INTRO, mDefaultVideodeskRecommMineIntro);
			configMap.put(APP_RECOMM_SEARCH, mDefaultAppRecommSearch);
			configMap.put(VIDEODESK_APP_MARKET, mDefaultVideodeskAppMarket);
			configMap.put(SHARE_DOMAIN, mDefaultShareDomain);
			configMap.put(HELP_DOMAIN, mDefaultHelpDomain);
			configMap.put(SHOUBAI_DOWNLOAD, mDefaultShoubaiDownload);
			configMap.put(CHILD_APP_URL, mDefaultChildAppUrl);
			configMap.put(VIDEO_ENCODER_URL, mDefaultVideoEncoderUrl);
			configMap.put(DEFAULT_SEARCH_MUSIC, mDefaultSearchMusic);
			configMap.put(AETEMP_ENABLE, mDefaultAETempEnable);
			configMap.put(COMMENT_INTERVAL, mDefaultCommentInterval);
			configMap.put(COMMENT_INTERVAL_TEXT, mDefaultCommentIntervalText);
			configMap.put(WPPLUGIN_MARKET, mDefaultWPPluginMarket);
			configMap.put(WPPLUGIN_UM_WEIGHT, mDefaultWPPluginUMWeight);
			configMap.put(WPPLUGIN_UPDATE_ENABLE, mDefaultWPPluginUpdateEnable);
			configMap.put(WPPLUGIN_UPDATE_SHOW_COUNT, mDefaultWPPluginUpdateShowCount);
			configMap.put(WPPLUGIN_UPDATE_INTERVAL_TIME, mDefaultWPPluginUpdateIntervalTime);
			configMap.put(YOUKU_VIDEO_SHOW_ENABLE, "0");
			configMap.put(YOUKU_VIDEO_AD_ENABLE, "0");
			configMap.put(REWARD_AD_ENABLE, "0");
			configMap.put(REWARD_AD_SRC, "tt");
			configMap.put(REWARD_AD_COUNT, "5");
			configMap.put(REWARD_AD_CANCEL_ENABLE, "0");
			configMap.put(IMAGE_REWARD_AD_ENABLE, "0");
			configMap.put(IMAGE_REWARD_AD_SRC, "tt");
			configMap.put(IMAGE_REWARD_AD_COUNT, "5");
			configMap.put(IMAGE_REWARD_AD_CANCEL_ENABLE, "0");
			configMap.put(SLIDE_REWARD_AD_ENABLE, "0");
			configMap.put(SLIDE_REWARD_AD_SRC, "tt");
			configMap.put(TEMP_REWARD_AD_ENABLE, "0");
			configMap.put(TEMP_REWARD_AD_SRC, "tt");
			configMap.put(QUIT_STREAMAD_ENABLE, "0");
			configMap.put(QUIT_STREAMAD_SRC, "tx");
			configMap.put(MINE_BOTTOM_BANNER_AD_ENABLE, "0");
			configMap.put(MINE_BOTTOM_BANNER_AD_SRC, "tx");
		    configMap.put(USER_POST_STREAMAD_SRC, mDefaultUserPostStreamAdSrc);
            configMap.put(USER_POST_STREAMAD_ENABLE, mDefaultUserPostStreamAdEnable);
            configMap.put(USER_POST_STREAMAD_STARTPOS, mDefaultUserPostStreamAdStartPos);
            configMap.put(USER_POST_STREAMAD_INTERVAL, mDefaultUserPostStreamAdInterval);
            configMap.put(USER_POST_STREAMAD_AD_VALID_TIMES, mDefaultUserPostStreamAdValidTimes);
            configMap.put(USER_POST_STREAMAD_AD_PLAY_VIDEO, mDefaultUserPostStreamAdPlayVideo);
			configMap.put(PHONE_VERIFY_COMMENT_ENABLE, mDefaultPhoneVerifyCommentEnable);
			configMap.put(PHONE_VERIFY_LOGIN_ENABLE, mDefaultPhoneVerifyLoginEnable);
			configMap.put(PHONE_VERIFY_UPLOAD_ENABLE, mDefaultPhoneVerifyUploadEnable);
			configMap.put(PHONE_NUMBER_RULE, mDefaultPhoneNumberRule);
			configMap.put(IMAGE_WPPLUGIN_UPDATE_REMIND_ENABLE, "0");
			configMap.put(WPPLUGIN_INSTALL_REMIND_ENABLE, "0");
			configMap.put(WPPLUGIN_AUTO_INSTALL_REMIND_ENABLE, "0");
			configMap.put(BOOT_PERMISSION_ENABLE, "true");
		}
	}

	/**
	 * Null is ignored. Example: registering after a reload finished gives one immediate call, then
	 * one more for each later successful reload; registering during a reload gives only the
	 * worker's call.
	 */
	@Override
	public void addConfigListener(IServerConfig.IConfigListener listener) {
		if (listener == null) {
			return;
		}

		DDLog.d(TAG, "addConfigListener, listener:" + listener.getClass().getSimpleName());

		synchronized (instance) {
			// contains compares by equals, so registering the same listener twice leaves one entry
			// and it is called once per notification.
			if (!this.configListeners.contains(listener)) {
				this.configListeners.add(listener);

				// Late registrants are called right away on the registering thread while the
				// monitor is still held, which is why the flag is checked inside the lock.
				if (this.updateComplete) {
					listener.OnConfigListener();
				}
			}
		}
	}

	/**
	 * Removal compares by identity (==), unlike add's equals-based duplicate check; a listener
	 * equal to but not the same object as the registered one stays in the list.
	 */
	@Override
	public void delConfigListener(IServerConfig.IConfigListener listener) {
		if (listener == null) {
			return;
		}

		DDLog.d(TAG, "delConfigListener, listener:" + listener.getClass().getSimpleName());

		synchronized (instance) {
			Iterator<IConfigListener> iterator = this.configListeners.iterator();
			while (iterator.hasNext()) {
				IServerConfig.IConfigListener registered = iterator.next();
				if (registered == listener) {
					// Removing through the iterator lets the scan continue after a match without
					// disturbing the loop.
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Values are Strings except the two feed keys, which hold ArrayList<String>; null is returned
	 * both for unknown keys and for keys stored with null, such as the feed lists or
	 * ORIGIN_UNLOCK_REWARD_AD_ENABLE, so callers cannot tell those apart.
	 */
	@Override
	public Object getConfig(String key) {
		// Locks configMap, the same lock loadCache takes for its bulk put, so a single read never
		// sees the map mid-update; two separate reads may still straddle a reload.
		synchronized (this.configMap) {
			if (this.configMap.containsKey(key)) {
				return this.configMap.get(key);
			}

			return null;
		}
	}

	/**
	 * Typed readers fetch the raw object from the singleton and leave conversion and the fallback
	 * to ConvertUtils. Example: with defaults seeded, getInt(STREAMAD_STARTPOS, 0) passes the
	 * String "4" and 0 to convertToInt.
	 */
	public static String getString(String key, String defaultVal) {
		return ConvertUtils.convertToString(getInstance().getConfig(key), defaultVal);
	}

	public static int getInt(String key, int defaultVal) {
		return ConvertUtils.convertToInt(getInstance().getConfig(key), defaultVal);
	}

	public static long getLong(String key, long defaultVal) {
		return ConvertUtils.convertToLong(getInstance().getConfig(key), defaultVal);
	}

	/**
	 * Flag keys hold strings such as "true"/"false" or "0"/"1" depending on the key; which forms
	 * count as true is decided by convertToBoolean.
	 */
	public static boolean getBoolean(String key, boolean defaultVal) {
		return ConvertUtils.convertToBoolean(getInstance().getConfig(key), defaultVal);
	}

	/**
	 * True only between a successful reload and the next loadServerConfig call; read here without
	 * taking the monitor.
	 */
	public boolean isUpdateComplete() {
		return updateComplete;
	}

	@Override
	public void loadServerConfig() {
		// Reset first so listeners added during the reload wait for the worker's notification
		// instead of firing on the previous result.
		this.updateComplete = false;
		DDLog.d(TAG, "begin loadServerConfig");
		// The stored timestamp is only logged; both branches start the same network load, so every
		// call triggers a download attempt regardless of how recent the last one was.
		long timeLastUpdate = SPUtils.loadPrefLong(BaseApplicatoin.getContext(), updateTimeKey, 0L);
		if (0 != timeLastUpdate) {
			DDLog.d(TAG, "timeLastUpdate = " + (timeLastUpdate));
			DDLog.d(TAG, "current time = " + System.currentTimeMillis());
			loadFromNetwork();
		} else {
			// 没有更新时间，从网络在下载下来
			loadFromNetwork();
		}
	}

	/**
	 * Synchronised on this, the same monitor as the listener list, so parses never overlap each
	 * other or listener callbacks. Starts from fallback locals, overrides them from matching item
	 * elements, and commits all of them to configMap only after the whole file parsed; any
	 * exception returns false and leaves the map untouched.
	 */
	private synchronized boolean loadCache(boolean downloaded) {
		DDLog.d(TAG, "begin loadCache");
		// Every key committed at the end starts from its fallback here, so an item missing from
		// the file resets that key to the fallback rather than keeping the previous load's value.
		String updateSvrVer = ServerConfig.mDefaultUpdateVersion;
		String updateSvrUrl = ServerConfig.mDefaultUpdateUrl;
		String updateSvrType = ServerConfig.mDefaultUpdateType;
		String mAdEnable = ServerConfig.mDefaultAdEnable;
		String hideDDLock = ServerConfig.mDefaultHideDDLock;
		String mHideWPPluginLock = ServerConfig.mDefaultHideWPPluginLock;
		// Both start null; lists are created only once a complete feed item appears, so each load
		// builds its own lists.
		ArrayList<String> baiduFeedsUrl = ServerConfig.mDefaultBaiduFeedsUrl;
		ArrayList<String> baiduFeedsTitle = ServerConfig.mDefaultBaiduFeedsTitle;
		String showSexyPics = ServerConfig.mDefaultShowSexyAlbums;
		String mVWPSetting = ServerConfig.mDefaultVWPSetting;
		// Fallbacks from here on are mostly literals; the ones that reference ServerConfig fields
		// pick up the channel and AdStrategy adjustments made in the static blocks.
		String adStat = "false";
		String gdtIdAccount = ServerConfig.mDefaultGdtIdAccount;
		String banner_ad_enable = "0";
		String banner_ad_src = "baidu";
		String banner_ad_start = "3";
		String banner_ad_interval = "0";
		String banner_ad_all = "5";
		String banner_ad_duration = "5";
		String loading_ad_enable = "0";
		String loading_ad_src = "bd";
		String loading_ad_duration = "3";
		String loading_ad_slide_enable = "1";
		String loading_banner_ad_enable = "0";
		String loading_banner_ad_src = "bd";
		String loading_banner_ad_duration = "3";
		String bannerAdSrcBaidu = "http://up1.cdn.appsite.example/other/banner_baidu_1.jpg";
		String bannerAdDuodGDT = "http://up1.cdn.appsite.example/other/banner_gdt_4.80.950.1.jpg";
		String dd_app_wall_enable = "0";
		String dd_app_wall_url = "http://apps.partnersite.example/baby/cartoon.php?act=recapp&appid=1003";
		String videodesk_recomm_search_enable = "0";
		String videodesk_recomm_search_icon = "";
		String videodesk_recomm_search_url = "";
		String videodesk_recomm_search_name = "";
		String videodesk_recomm_search_intro = "";
		String videodesk_recomm_mine_enable = "0";
		String videodesk_recomm_mine_icon = "";
		String videodesk_recomm_mine_url = "";
		String videodesk_recomm_mine_name = "";
		String videodesk_recomm_mine_intro = "";
		String app_recomm_search = "{}";
		String videodesk_app_market = "";
		String splashad_src = "tx";
		String splashad_delaytime = "7";
		String splashad_hot_enable = "0";
		String splashad_hot_time = "90";
		String videoad_src = "tx";
		String videoad_style = "picblock";
		String videoad_startpos = "10";
		String videoad_interval = "10";
		String videoad_ad_valid_times = "0";
		String videoad_ad_play_video = "show";
		String streamad_src = "tx";
		String streamad_style = "fullline";
		String streamad_startpos = "4";
		String streamad_interval = "8";
		String streamad_ad_valid_times = "0";
		String streamad_ad_play_video = "show";
		String drawad_enable = "0";
        String drawad_src = "tt";
        String drawad_start_pos = "3";
        String drawad_interval = "6";
        String drawad_ad_valid_times = "2";
		String listItemImageSize = ServerConfig.mDefaultListItemSize;
		String videoListItemColumn = ServerConfig.mDefaultVideoListItemColumn;
		String cdnTestTimeout = ServerConfig.mDefaultCdnTestTimeout;
		String cdnTestTimes = ServerConfig.mDefaultCdnTestTimes;
		String cdnTestSite1 = ServerConfig.mDefaultCdnTestSite1;
		String cdnTestSite2 = ServerConfig.mDefaultCdnTestSite2;
		String cdnTestURL1= ServerConfig.mDefaultCdnTestURL1;
		String cdnTestURL2= ServerConfig.mDefaultCdnTestURL2;
        String serverTestIP1 = ServerConfig.mDefaultServerIP1;
        String serverTestIP2 = ServerConfig.mDefaultServerIP2;
		String serverTestIP3 = ServerConfig.mDefaultServerIP3;
        String serverTestURL = ServerConfig.mDefaultServerTestURL;
		String hide_upload = ServerConfig.mDefaultHideUpload;
		String searchKeyword = ServerConfig.mDefaultSearchKeyword;
		String show_baidu_search = ServerConfig.mDefaultShowBaiduSearch;
        String feedsName = ServerConfig.mDefaultNavigatorFeedsName;
        String bcs_host = ServerConfig.mDefaultBCSHost;
        String refresh_realtime_postlist = ServerConfig.mDefaultRefreshRealtimePostlist;
        String upload_tags = ServerConfig.mDefaultUploadTags;
		String share_domain = ServerConfig.mDefaultShareDomain;
		String help_domain = ServerConfig.mDefaultHelpDomain;
		String shoubai_download = ServerConfig.mDefaultShoubaiDownload;
		// All four tab locals start from the same "[]" fallback.
		String tab_vdesk = ServerConfig.mDefaultHPNew;
		String tab_wp = ServerConfig.mDefaultHPNew;
		String tab_community = ServerConfig.mDefaultHPNew;
		String tab_diy_video = ServerConfig.mDefaultHPNew;
		String child_url = ServerConfig.mDefaultChildAppUrl;
		String video_encoder_url = ServerConfig.mDefaultVideoEncoderUrl;
		String default_search_music = ServerConfig.mDefaultSearchMusic;
		String ae_temp_enable = ServerConfig.mDefaultAETempEnable;
		String comment_interval = ServerConfig.mDefaultCommentInterval;
		String comment_interval_text = ServerConfig.mDefaultCommentIntervalText;
		String wpplugin_nmarket = ServerConfig.mDefaultWPPluginMarket;
		String wpplugin_um_weight = ServerConfig.mDefaultWPPluginUMWeight;
		String wpplugin_update_enable = ServerConfig.mDefaultWPPluginUpdateEnable;
		String wpplugin_update_show_count = ServerConfig.mDefaultWPPluginUpdateShowCount;
		String wpplugin_update_interval_time = ServerConfig.mDefaultWPPluginUpdateIntervalTime;
		String youku_video_show_enable = "0";
		String youku_video_ad_enable = "0";
		String reward_ad_enable = "0";
		String reward_ad_src = "tt";
		String reward_ad_count = "5";
		String reward_ad_cancel_enable = "0";
		String image_reward_ad_enable = "0";
		String image_reward_ad_src = "tt";
		String image_reward_ad_count = "5";
		String image_reward_ad_cancel_enable = "0";
		String slide_reward_ad_enable = "0";
		String slide_reward_ad_src = "tt";
		String temp_reward_ad_enable = "0";
		String temp_reward_ad_src = "tt";
		String quit_streamad_enable = "0";
		String quit_streamad_src = "tx";
		String mine_bottom_banner_ad_enable = "0";
		String minne_bottom_banner_ad_src = "tx";
		String user_post_streamad_src = mDefaultUserPostStreamAdSrc;
	    String user_post_streamad_enable = mDefaultUserPostStreamAdEnable;
	    String user_post_streamad_startpos = mDefaultUserPostStreamAdStartPos;
	    String user_post_streamad_interval = mDefaultUserPostStreamAdInterval;
	    String user_post_streamad_ad_valid_times = mDefaultUserPostStreamAdValidTimes;
	    String user_post_streamad_ad_play_video = mDefaultUserPostStreamAdPlayVideo;
        String phone_verify_comment_enable = mDefaultPhoneVerifyCommentEnable;
        String phone_verify_login_enable = mDefaultPhoneVerifyLoginEnable;
        String phone_verify_upload_enable = mDefaultPhoneVerifyUploadEnable;
        String phone_number_rule = mDefaultPhoneNumberRule;
        String image_wpplugin_update_remind_enable = "0";
        String wpplugin_install_remind_enable = "0";
        String wpplugin_auto_install_remind_enable = "0";
        String boot_permission_enable = "true";
        String origin_unlock_reward_ad_enable = null; // absent: each reader keeps its own default
		try {
			// A fresh factory per call; nothing about the parser is cached between loads.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// 不加载外部实体
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				// 解析器不支持这些设置时沿用默认配置
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document;
			// try-with-resources closes the file as soon as parsing ends, before the items are
			// walked; a missing file throws here and the method returns false.
			try (FileInputStream configStream = new FileInputStream(ServerConfig.configFilePath)) {
				document = builder.parse(configStream);
			}

			Element root = document.getDocumentElement();
			if (root == null) {
				// An empty document root returns false before any override, leaving configMap as
				// it was.
				return false;
			} else {
				// getElementsByTagName searches all descendants in document order, not only direct
				// children; later items with the same name overwrite earlier ones, except feed
				// items, which accumulate.
				NodeList items = root.getElementsByTagName("item");
				for(int i=0; i<items.getLength();++i) {
					Node item = items.item(i);
					NamedNodeMap attrs = item.getAttributes();

					// The name attribute selects the branch; every comparison below ignores case
					// except the feed prefix test, which is case-sensitive.
					String itemString = CommonUtils.getXmlNodeValue(attrs, "name");

					// Branches that read several attributes overwrite all their locals together,
					// so an item missing one attribute still replaces that local with whatever
					// getXmlNodeValue returns for it.
					if (itemString.equalsIgnoreCase("update")) {
                        updateSvrVer = CommonUtils.getXmlNodeValue(attrs, "ver");
						updateSvrUrl = CommonUtils.getXmlNodeValue(attrs, "url");
						updateSvrType = CommonUtils.getXmlNodeValue(attrs, "type");

					} else if (itemString.equalsIgnoreCase("cdn")) {
						cdnTestTimeout = CommonUtils.getXmlNodeValue(attrs, "timeout");
						cdnTestTimes = CommonUtils.getXmlNodeValue(attrs, "retry");
						cdnTestSite1 = CommonUtils.getXmlNodeValue(attrs, "site1");
						cdnTestURL1 = CommonUtils.getXmlNodeValue(attrs, "url1");
						cdnTestSite2 = CommonUtils.getXmlNodeValue(attrs, "site2");
						cdnTestURL2 = CommonUtils.getXmlNodeValue(attrs, "url2");

					} else if (itemString.equalsIgnoreCase("server_test")) {
						serverTestIP1 = CommonUtils.getXmlNodeValue(attrs, "ip1");
						serverTestIP2 = CommonUtils.getXmlNodeValue(attrs, "ip2");
						serverTestIP3 = CommonUtils.getXmlNodeValue(attrs, "ip3");
						serverTestURL = CommonUtils.getXmlNodeValue(attrs, "url");
                    } else if (itemString.equalsIgnoreCase("hide_ddlock")) {
                        // Only hide_ddlock and hide_upload fall back to their defaults when the
                        // attribute is null or empty; other branches store the returned value as
                        // is.
                        hideDDLock = CommonUtils.getXmlNodeValue(attrs, "value");
						if (hideDDLock == null || hideDDLock.length() <= 0) {
							hideDDLock = ServerConfig.mDefaultHideDDLock;
						}
                    } else if (itemString.equalsIgnoreCase("hide_wpplugin_lock")) {
                        mHideWPPluginLock = CommonUtils.getXmlNodeValue(attrs, "value");
                    } else if (itemString.equalsIgnoreCase("hide_upload")) {
						hide_upload = CommonUtils.getXmlNodeValue(attrs, "value");
						if (hide_upload == null || hide_upload.length() <= 0) {
							hide_upload = ServerConfig.mDefaultHideUpload;
						}
					}else if (itemString.startsWith("baidu_feeds_url")) {
						String urlStr = CommonUtils.getXmlNodeValue(attrs, "value");
						String titleStr = CommonUtils.getXmlNodeValue(attrs, "title");

						// A URL is kept only together with its title, so both lists stay the same
						// length and index i of one pairs with index i of the other. Example:
						// items (u1,t1), (u2,empty), (u3,t3) yield [u1,u3] and [t1,t3].
						if (!StringUtils.isEmpty(urlStr) && !StringUtils.isEmpty(titleStr)) {
							if (baiduFeedsUrl == null) {
								baiduFeedsUrl = new ArrayList<>();
							}
							if (baiduFeedsTitle == null) {
								baiduFeedsTitle = new ArrayList<>();
							}
							baiduFeedsUrl.add(urlStr);
							baiduFeedsTitle.add(titleStr);
						}
                    }  else if (itemString.equalsIgnoreCase("show_sexy_albums")) {
                        String sexyPicShowStr = CommonUtils.getXmlNodeValue(attrs, "value");
						// An empty value keeps the fallback rather than storing an empty string.
						if (!StringUtils.isEmpty(sexyPicShowStr)) {
							showSexyPics = sexyPicShowStr;
						}
					} else if (itemString.equalsIgnoreCase("ad")) {
                        // AD_ENABLE takes the ad item's enable attribute; only when the file has
                        // no ad item does the AdStrategy-based fallback survive.
                        mAdEnable = CommonUtils.getXmlNodeValue(attrs, "enable");
						bannerAdSrcBaidu = CommonUtils.getXmlNodeValue(attrs, "duoduomBaidu1");
						bannerAdDuodGDT = CommonUtils.getXmlNodeValue(attrs, "duoduomGDT1");
					}  else if (itemString.equalsIgnoreCase("ad_stat")) {
                        adStat = CommonUtils.getXmlNodeValue(attrs, "enable");
                    } else if (itemString.equalsIgnoreCase("gdt_id")) {
						gdtIdAccount = CommonUtils.getXmlNodeValue(attrs, "ac");
					} else if (itemString.equalsIgnoreCase("banner_ad")) {
                        banner_ad_enable = CommonUtils.getXmlNodeValue(attrs, "enable");
                        banner_ad_src = CommonUtils.getXmlNodeValue(attrs, "src");
                        banner_ad_start = CommonUtils.getXmlNodeValue(attrs, "start");
                        banner_ad_interval = CommonUtils.getXmlNodeValue(attrs, "interval");
						banner_ad_all = CommonUtils.getXmlNodeValue(attrs, "all");
						banner_ad_duration = CommonUtils.getXmlNodeValue(attrs, "duration");
					} else if (itemString.equalsIgnoreCase("loadingad")) {
						loading_ad_enable = CommonUtils.getXmlNodeValue(attrs, "enable");
						loading_ad_src = CommonUtils.getXmlNodeValue(attrs, "src");
						loading_ad_duration = CommonUtils.getXmlNodeValue(attrs, "duration");
						loading_ad_slide_enable = CommonUtils.getXmlNodeValue(attrs, "slide_enable");
					} else if (itemString.equalsIgnoreCase("loading_banner_ad")) {
						loading_banner_ad_enable = CommonUtils.getXmlNodeValue(attrs, "enable");
						loading_banner_ad_src= CommonUtils.getXmlNodeValue(attrs, "src");
						loading_banner_ad_duration = CommonUtils.getXmlNodeValue(attrs, "duration");
					} else if (itemString.equalsIgnoreCase("dd_app_wall")) {
						dd_app_wall_enable = CommonUtils.getXmlNodeValue(attrs, "enable");
						dd_app_wall_url = CommonUtils.getXmlNodeValue(attrs, "app_url");
					} else if (itemString.equalsIgnoreCase("videodesk_recomm_search")) {
						videodesk_recomm_search_enable = CommonUtils.getXmlNodeValue(attrs, "enable");
						videodesk_recomm_search_icon = CommonUtils.getXmlNodeValue(attrs, "icon");
						videodesk_recomm_search_url = CommonUtils.getXmlNodeValue(attrs, "url");
						videodesk_recomm_search_name = CommonUtils.getXmlNodeValue(attrs, "appname");
						videodesk_recomm_search_intro = CommonUtils.getXmlNodeValue(attrs, "intro");
					} else if (itemString.equalsIgnoreCase("videodesk_recomm_mine")) {
						videodesk_recomm_mine_enable = CommonUtils.getXmlNodeValue(attrs, "enable");
						videodesk_recomm_mine_icon = CommonUtils.getXmlNodeValue(attrs, "icon");
						videodesk_recomm_mine_url = CommonUtils.getXmlNodeValue(attrs, "url");
						videodesk_recomm_mine_name = CommonUtils.getXmlNodeValue(attrs, "appname");
						videodesk_recomm_mine_intro = CommonUtils.getXmlNodeValue(attrs, "intro");
					} else if (itemString.equalsIgnoreCase("app_recomm_search")) {
						app_recomm_search = CommonUtils.getXmlNodeValue(attrs, "value");
					} else if (itemString.equalsIgnoreCase("app_market")) {
						// The app_market item's enable attribute fills VIDEODESK_APP_MARKET.
						videodesk_app_market = CommonUtils.getXmlNodeValue(attrs, "enable");
					} else if (itemString.equalsIgnoreCase("splashad")) {
						splashad_src = CommonUtils.getXmlNodeValue(attrs, "src");
						splashad_delaytime = CommonUtils.getXmlNodeValue(attrs, "delaytime");
						splashad_hot_enable = CommonUtils.getXmlNodeValue(attrs, "enable_hot");
						splashad_hot_time = CommonUtils.getXmlNodeValue(attrs, "hot_time");
					} else if (itemString.equalsIgnoreCase("videoad")) {
						videoad_src = CommonUtils.getXmlNodeValue(attrs, "src");
						videoad_style = CommonUtils.getXmlNodeValue(attrs, "style");
						videoad_startpos = CommonUtils.getXmlNodeValue(attrs, "startpos");
						videoad_interval = CommonUtils.getXmlNodeValue(attrs, "interval");
						videoad_ad_valid_times = CommonUtils.getXmlNodeValue(attrs, "ad_valid_times");
						videoad_ad_play_video= CommonUtils.getXmlNodeValue(attrs, "play_video");
					} else if (itemString.equalsIgnoreCase("streamad")) {
						streamad_src = CommonUtils.getXmlNodeValue(attrs, "src");
						streamad_style = CommonUtils.getXmlNodeValue(attrs, "style");
						streamad_startpos = CommonUtils.getXmlNodeValue(attrs, "startpos");
						streamad_interval = CommonUtils.getXmlNodeValue(attrs, "interval");
						streamad_ad_valid_times = CommonUtils.getXmlNodeValue(attrs, "ad_valid_times");
						streamad_ad_play_video= CommonUtils.getXmlNodeValue(attrs, "play_video");
					} else if (itemString.equalsIgnoreCase("drawad")) {
						drawad_enable = CommonUtils.getXmlNodeValue(attrs, "enable");
                        drawad_src = CommonUtils.getXmlNodeValue(attrs, "src");
                        drawad_start_pos = CommonUtils.getXmlNodeValue(attrs, "startpos");
                        drawad_interval = CommonUtils.getXmlNodeValue(attrs, "interval");
                        drawad_ad_valid_times = CommonUtils.getXmlNodeValue(attrs, "ad_valid_times");
                    } else if (itemString.equalsIgnoreCase("listitem")) {
						listItemImageSize = CommonUtils.getXmlNodeValue(attrs, "size");
						videoListItemColumn = CommonUtils.getXmlNodeValue(attrs, "video_column");
					} else if (itemString.equalsIgnoreCase("default_keyword")) {
						searchKeyword = CommonUtils.getXmlNodeValue(attrs, "value");
					} else if (itemString.equalsIgnoreCase("show_bd_search")) {
						show_baidu_search = CommonUtils.getXmlNodeValue(attrs, "value");
					} else if (itemString.equalsIgnoreCase("navigator_feeds_name")) {
						feedsName = CommonUtils.getXmlNodeValue(attrs, "value");
                    } else if (itemString.equalsIgnoreCase("vwp_setting")) {
						mVWPSetting = CommonUtils.getXmlNodeValue(attrs, "value");
                    } else if (itemString.equalsIgnoreCase("bcs_host")) {
                        bcs_host = CommonUtils.getXmlNodeValue(attrs, "value");
                    } else if (itemString.equalsIgnoreCase("refresh_realtime_postlist")) {
                        refresh_realtime_postlist = CommonUtils.getXmlNodeValue(attrs, "value");
                    } else if(itemString.equalsIgnoreCase("upload_tags")) {
                        upload_tags = CommonUtils.getXmlNodeValue(attrs, "value");
                    } else if (itemString.equalsIgnoreCase("tab_vdesk")) {
						tab_vdesk = CommonUtils.getXmlNodeValue(attrs, "value");
					} else if (itemString.equalsIgnoreCase("tab_wp")) {
						tab_wp = CommonUtils.getXmlNodeValue(attrs, "value");
					} else if (itemString.equalsIgnoreCase("tab_community")) {
						tab_community = CommonUtils.getXmlNodeValue(attrs, "value");
					} else if (itemString.equalsIgnoreCase("page_diy_video")) {
						tab_diy_video = CommonUtils.getXmlNodeValue(attrs, "value");
					} else if (itemString.equalsIgnoreCase("share_domain")) {
						share_domain = CommonUtils.getXmlNodeValue(attrs, "value");
					} else if (itemString.equalsIgnoreCase("help_domain")) {
						help_domain = CommonUtils.getXmlNodeValue(attrs, "value");
					} else if (itemString.equalsIgnoreCase("shoubai_download")) {
						shoubai_download = CommonUtils.getXmlNodeValue(attrs, "enable");
					} else if (itemString.equalsIgnoreCase("recommend_app_url")) {
						child_url = CommonUtils.getXmlNodeValue(attrs, "value");
					} else if (itemString.equalsIgnoreCase("video_encoder_url")) {
						video_encoder_url = CommonUtils.getXmlNodeValue(attrs, "value");
					}  else if (itemString.equalsIgnoreCase("default_search_music")) {
						default_search_music = CommonUtils.getXmlNodeValue(attrs, "value");
					} else if (itemString.equalsIgnoreCase("ae_temp")) {
						ae_temp_enable = CommonUtils.getXmlNodeValue(attrs, "enable");
					} else if (itemString.equalsIgnoreCase("comment")) {
                        // The comment item supplies both the interval and its message; their
                        // fallbacks are "5" and mDefaultCommentIntervalText.
                        comment_interval = CommonUtils.getXmlNodeValue(attrs, "interval");
                        comment_interval_text = CommonUtils.getXmlNodeValue(attrs, "interval_text");
                    } else if (itemString.equalsIgnoreCase("wpplugin_market")) {
						wpplugin_nmarket = CommonUtils.getXmlNodeValue(attrs, "value");
					} else if (itemString.equalsIgnoreCase("wpplugin_um_weight")) {
						wpplugin_um_weight = CommonUtils.getXmlNodeValue(attrs, "value");
					} else if (itemString.equalsIgnoreCase("wpplugin_update")) {
						// wpplugin_update's value attribute is the enable flag, alongside
						// show_count and interval_time from the same item.
						wpplugin_update_enable = CommonUtils.getXmlNodeValue(attrs, "value");
                        wpplugin_update_show_count = CommonUtils.getXmlNodeValue(attrs, "show_count");
                        wpplugin_update_interval_time = CommonUtils.getXmlNodeValue(attrs, "interval_time");
                    } else if (itemString.equalsIgnoreCase("youku_video")) {
						youku_video_show_enable = CommonUtils.getXmlNodeValue(attrs, "enable_show");
						youku_video_ad_enable = CommonUtils.getXmlNodeValue(attrs, "enable_ad");
					} else if (itemString.equalsIgnoreCase("reward_ad")) {
						reward_ad_enable = CommonUtils.getXmlNodeValue(attrs, "enable");
						reward_ad_src = CommonUtils.getXmlNodeValue(attrs, "src");
						reward_ad_count = CommonUtils.getXmlNodeValue(attrs, "reward_count");
						reward_ad_cancel_enable = CommonUtils.getXmlNodeValue(attrs, "cancel_enable");
					} else if (itemString.equalsIgnoreCase("image_down_reward_ad")) {
						image_reward_ad_enable  = CommonUtils.getXmlNodeValue(attrs, "enable");
						image_reward_ad_src     = CommonUtils.getXmlNodeValue(attrs, "src");
						image_reward_ad_count   = CommonUtils.getXmlNodeValue(attrs, "reward_count");
						image_reward_ad_cancel_enable = CommonUtils.getXmlNodeValue(attrs, "cancel_enable");
					} else if (itemString.equalsIgnoreCase("slide_reward_ad")) {
						slide_reward_ad_enable = CommonUtils.getXmlNodeValue(attrs, "enable");
						slide_reward_ad_src = CommonUtils.getXmlNodeValue(attrs, "src");
					} else if (itemString.equalsIgnoreCase("temp_reward_ad")) {
						temp_reward_ad_enable = CommonUtils.getXmlNodeValue(attrs, "enable");
						temp_reward_ad_src = CommonUtils.getXmlNodeValue(attrs, "src");
					} else if (itemString.equalsIgnoreCase("quit_app_ad")) {
						quit_streamad_enable = CommonUtils.getXmlNodeValue(attrs, "enable");
						quit_streamad_src = CommonUtils.getXmlNodeValue(attrs, "src");
					} else if (itemString.equalsIgnoreCase("mine_bottom_banner_ad")) {
						mine_bottom_banner_ad_enable = CommonUtils.getXmlNodeValue(attrs, "enable");
						minne_bottom_banner_ad_src = CommonUtils.getXmlNodeValue(attrs, "src");
					} else if (itemString.equalsIgnoreCase("user_post_streamad")) {
						user_post_streamad_src = CommonUtils.getXmlNodeValue(attrs, "src");
						user_post_streamad_enable = CommonUtils.getXmlNodeValue(attrs, "enable");
						user_post_streamad_startpos = CommonUtils.getXmlNodeValue(attrs, "startpos");
						user_post_streamad_interval = CommonUtils.getXmlNodeValue(attrs, "interval");
						user_post_streamad_ad_valid_times = CommonUtils.getXmlNodeValue(attrs, "ad_valid_times");
						user_post_streamad_ad_play_video = CommonUtils.getXmlNodeValue(attrs, "play_video");
					} else if (itemString.equalsIgnoreCase("phone_verify_setting")) {
                        phone_verify_comment_enable = CommonUtils.getXmlNodeValue(attrs, "show_in_send_comment");
                        phone_verify_login_enable = CommonUtils.getXmlNodeValue(attrs, "show_in_login_success");
                        phone_verify_upload_enable = CommonUtils.getXmlNodeValue(attrs, "show_in_click_upload");
                        phone_number_rule = CommonUtils.getXmlNodeValue(attrs, "phone_number_rule");
                    } else if (itemString.equalsIgnoreCase("wpplugin_image_update")) {
                        image_wpplugin_update_remind_enable = CommonUtils.getXmlNodeValue(attrs, "enable_remind");
                    } else if (itemString.equalsIgnoreCase("wpplugin_set_install")) {
                        wpplugin_install_remind_enable = CommonUtils.getXmlNodeValue(attrs, "enable_remind");
                    } else if (itemString.equalsIgnoreCase("wpplugin_auto_install")) {
                        wpplugin_auto_install_remind_enable = CommonUtils.getXmlNodeValue(attrs, "enable_remind");
                    } else if (itemString.equalsIgnoreCase("request_permission_when_start")) {
                        boot_permission_enable = CommonUtils.getXmlNodeValue(attrs, "value");
                    } else if (itemString.equalsIgnoreCase("origin_unlock_reward_ad")) {
                        origin_unlock_reward_ad_enable = CommonUtils.getXmlNodeValue(attrs, "enable");
                    }
				}

				DDLog.d(TAG, "update ver = " + updateSvrVer + "url = " + updateSvrUrl + "type = " + updateSvrType);
            }
		}  catch (Exception e) {
			// Any failure, such as a missing file, malformed XML or a runtime error inside the
			// loop, ends here and returns false before configMap is touched.
			DDLog.e(TAG, "loadCache："+e.getMessage());
			return false;
		}

		// 成功后才把新的版本信息写入hashmap
		synchronized (this.configMap) {
			// Commit phase: every local is written, parsed or fallback, including BCS_HOST and the
			// tab keys that the constructor's defaults lack, so after the first successful load
			// those keys are present.
			this.configMap.put(UPDATE_VERSION, updateSvrVer);
			this.configMap.put(UPDATE_URL, updateSvrUrl);
			this.configMap.put(UPDATE_TYPE, updateSvrType);

			// CDN values come from the cdn item, with retry feeding CDN_TEST_TIMES; timeout and
			// retry stay strings, e.g. fallbacks "8000" and "3".
			this.configMap.put(CDN_TEST_TIMEOUT, cdnTestTimeout);
			this.configMap.put(CDN_TEST_TIMES, cdnTestTimes);
			this.configMap.put(CDN_TEST_SITE1, cdnTestSite1);
			this.configMap.put(CDN_TEST_SITE2, cdnTestSite2);

			this.configMap.put(CDN_TEST_URL1, cdnTestURL1);
            this.configMap.put(CDN_TEST_URL2, cdnTestURL2);

            // These become the hosts fetchConfigXml tries on the next reload, so a server_test
            // item in a downloaded file decides where later downloads come from.
            this.configMap.put(SERVER_TEST_IP1, serverTestIP1);
            this.configMap.put(SERVER_TEST_IP2, serverTestIP2);
			this.configMap.put(SERVER_TEST_IP3, serverTestIP3);
            this.configMap.put(SERVER_TEST_URL, serverTestURL);

			this.configMap.put(HIDE_DDLOCK, hideDDLock);
			this.configMap.put(HIDE_WPPLUGIN_LOCK, mHideWPPluginLock);
			this.configMap.put(HIDE_UPLOAD, hide_upload);

			// The lists are stored by reference and getConfig hands the same objects to every
			// caller, so a reader that modifies one changes the shared copy.
			this.configMap.put(BAIDU_FEEDS_URL, baiduFeedsUrl);
			this.configMap.put(BAIDU_FEEDS_TITLE, baiduFeedsTitle);
			this.configMap.put(SHOW_SEXY_AlBUMS, showSexyPics);

			// The next three ad values all come from the single ad item read above.
			this.configMap.put(AD_ENABLE, mAdEnable);
			this.configMap.put(DUODUOM_BAIDU_1, bannerAdSrcBaidu);
			this.configMap.put(DUODUOM_GDT_1, bannerAdDuodGDT);
            this.configMap.put(AD_STAT, adStat);
			this.configMap.put(GDT_ID_ACCOUNT, gdtIdAccount);

			this.configMap.put(BANNER_AD_ENABLE, banner_ad_enable);
			this.configMap.put(BANNER_AD_SRC, banner_ad_src);
			this.configMap.put(BANNER_AD_START, banner_ad_start);
			this.configMap.put(BANNER_AD_INTERVAL, banner_ad_interval);
			this.configMap.put(BANNER_AD_ALL, banner_ad_all);
			this.configMap.put(BANNER_AD_DURATION, banner_ad_duration);

			this.configMap.put(LOADING_AD_ENABLE, loading_ad_enable);
			this.configMap.put(LOADING_AD_SRC, loading_ad_src);
			this.configMap.put(LOADING_AD_DURATION, loading_ad_duration);
			this.configMap.put(LOADING_AD_SLIDE_ENABLE, loading_ad_slide_enable);
			this.configMap.put(LOADING_BANNER_AD_ENABLE, loading_banner_ad_enable);
			this.configMap.put(LOADING_BANNER_AD_SRC, loading_banner_ad_src);
			this.configMap.put(LOADING_BANNER_AD_DURATION, loading_banner_ad_duration);

			this.configMap.put(DD_APP_WALL_ENABLE, dd_app_wall_enable);
			this.configMap.put(DD_APP_WALL_URL, dd_app_wall_url);

			this.configMap.put(VIDEODESK_RECOMM_SEARCH_ENABLE, videodesk_recomm_search_enable);
			this.configMap.put(VIDEODESK_RECOMM_SEARCH_ICON, videodesk_recomm_search_icon);
			this.configMap.put(VIDEODESK_RECOMM_SEARCH_URL, videodesk_recomm_search_url);
			this.configMap.put(VIDEODESK_RECOMM_SEARCH_NAME, videodesk_recomm_search_name);
			this.configMap.put(VIDEODESK_RECOMM_SEARCH_INTRO, videodesk_recomm_search_intro);

			this.configMap.put(VIDEODESK_RECOMM_MINE_ENABLE, videodesk_recomm_mine_enable);
			this.configMap.put(VIDEODESK_RECOMM_MINE_ICON, videodesk_recomm_mine_icon);
			this.configMap.put(VIDEODESK_RECOMM_MINE_URL, videodesk_recomm_mine_url);
			this.configMap.put(VIDEODESK_RECOMM_MINE_NAME, videodesk_recomm_mine_name);
			this.configMap.put(VIDEODESK_RECOMM_MINE_INTRO, videodesk_recomm_mine_intro);
			this.configMap.put(APP_RECOMM_SEARCH, app_recomm_search);

			this.configMap.put(VIDEODESK_APP_MARKET, videodesk_app_market);

			this.configMap.put(SPLASHAD_SRC, splashad_src);
			this.configMap.put(SPLASHAD_DELAYTIME, splashad_delaytime);
			this.configMap.put(SPLASHAD_HOT_ENABLE, splashad_hot_enable);
			this.configMap.put(SPLASHAD_HOT_TIME, splashad_hot_time);

			this.configMap.put(VIDEOAD_SRC, videoad_src);
			this.configMap.put(VIDEOAD_STYLE, videoad_style);
			this.configMap.put(VIDEOAD_STARTPOS, videoad_startpos);
			this.configMap.put(VIDEOAD_INTERVAL, videoad_interval);
			this.configMap.put(VIDEOAD_AD_VALID_TIMES, videoad_ad_valid_times);
			this.configMap.put(VIDEOAD_AD_PLAY_VIDEO, videoad_ad_play_video);

			this.configMap.put(STREAMAD_SRC, streamad_src);
			this.configMap.put(STREAMAD_STYLE, streamad_style);
			this.configMap.put(STREAMAD_STARTPOS, streamad_startpos);
			this.configMap.put(STREAMAD_INTERVAL, streamad_interval);
			this.configMap.put(STREAMAD_AD_VALID_TIMES, streamad_ad_valid_times);
			this.configMap.put(STREAMAD_AD_PLAY_VIDEO, streamad_ad_play_video);

			this.configMap.put(DRAWAD_ENABLE, drawad_enable);
			this.configMap.put(DRAWAD_SRC, drawad_src);
			this.configMap.put(DRAWAD_STARTPOS, drawad_start_pos);
			this.configMap.put(DRAWAD_INTERVAL, drawad_interval);
			this.configMap.put(DRAWAD_AD_VALID_TIMES, drawad_ad_valid_times);

            this.configMap.put(LIST_ITEM_IMAGESIZE, listItemImageSize);
            this.configMap.put(VIDEO_LIST_ITEM_COLUMN, videoListItemColumn);

            this.configMap.put(DEFAULT_SEARCH_KEYWORD, searchKeyword);
			this.configMap.put(SHOW_BAIDU_SEARCH, show_baidu_search);
			this.configMap.put(NAVIGATOR_FEEDS_NAME, feedsName);
			this.configMap.put(VWP_SETTING, mVWPSetting);
			this.configMap.put(BCS_HOST, bcs_host);
			this.configMap.put(REFRESH_REALTIME_POSTLIST, refresh_realtime_postlist);
            this.configMap.put(UPLOAD_TAGS, upload_tags);

            this.configMap.put(TAB_VDESK, tab_vdesk);
			this.configMap.put(TAB_WP, tab_wp);
			this.configMap.put(TAB_COMMUNITY, tab_community);
			this.configMap.put(TAB_DIY_VIDEO, tab_diy_video);

			this.configMap.put(SHARE_DOMAIN, share_domain);
			this.configMap.put(HELP_DOMAIN, help_domain);
			this.configMap.put(SHOUBAI_DOWNLOAD, shoubai_download);
			this.configMap.put(CHILD_APP_URL, child_url);
			this.configMap.put(VIDEO_ENCODER_URL, video_encoder_url);
			this.configMap.put(DEFAULT_SEARCH_MUSIC, default_search_music);

			this.configMap.put(AETEMP_ENABLE, ae_temp_enable);

			this.configMap.put(COMMENT_INTERVAL, comment_interval);
			this.configMap.put(COMMENT_INTERVAL_TEXT, comment_interval_text);

			this.configMap.put(WPPLUGIN_MARKET, wpplugin_nmarket);
			this.configMap.put(WPPLUGIN_UM_WEIGHT, wpplugin_um_weight);
			this.configMap.put(WPPLUGIN_UPDATE_ENABLE, wpplugin_update_enable);
			this.configMap.put(WPPLUGIN_UPDATE_SHOW_COUNT, wpplugin_update_show_count);
			this.configMap.put(WPPLUGIN_UPDATE_INTERVAL_TIME, wpplugin_update_interval_time);
			this.configMap.put(YOUKU_VIDEO_SHOW_ENABLE, youku_video_show_enable);
			this.configMap.put(YOUKU_VIDEO_AD_ENABLE, youku_video_ad_enable);

			this.configMap.put(REWARD_AD_ENABLE, reward_ad_enable);
			this.configMap.put(REWARD_AD_SRC, reward_ad_src);
			this.configMap.put(REWARD_AD_COUNT, reward_ad_count);
			this.configMap.put(REWARD_AD_CANCEL_ENABLE, reward_ad_cancel_enable);

			this.configMap.put(IMAGE_REWARD_AD_ENABLE, image_reward_ad_enable);
			this.configMap.put(IMAGE_REWARD_AD_SRC, image_reward_ad_src);
			this.configMap.put(IMAGE_REWARD_AD_COUNT, image_reward_ad_count);
			this.configMap.put(IMAGE_REWARD_AD_CANCEL_ENABLE, image_reward_ad_cancel_enable);

			this.configMap.put(SLIDE_REWARD_AD_ENABLE, slide_reward_ad_enable);
			this.configMap.put(SLIDE_REWARD_AD_SRC, slide_reward_ad_src);

			this.configMap.put(TEMP_REWARD_AD_ENABLE, temp_reward_ad_enable);
			this.configMap.put(TEMP_REWARD_AD_SRC, temp_reward_ad_src);

			this.configMap.put(QUIT_STREAMAD_ENABLE, quit_streamad_enable);
			this.configMap.put(QUIT_STREAMAD_SRC, quit_streamad_src);

			this.configMap.put(MINE_BOTTOM_BANNER_AD_ENABLE, mine_bottom_banner_ad_enable);
			this.configMap.put(MINE_BOTTOM_BANNER_AD_SRC, minne_bottom_banner_ad_src);

            this.configMap.put(USER_POST_STREAMAD_SRC, user_post_streamad_src);
            this.configMap.put(USER_POST_STREAMAD_ENABLE, user_post_streamad_enable);
            this.configMap.put(USER_POST_STREAMAD_STARTPOS, user_post_streamad_startpos);
            this.configMap.put(USER_POST_STREAMAD_INTERVAL, user_post_streamad_interval);
            this.configMap.put(USER_POST_STREAMAD_AD_VALID_TIMES, user_post_streamad_ad_valid_times);
            this.configMap.put(USER_POST_STREAMAD_AD_PLAY_VIDEO, user_post_streamad_ad_play_video);

            this.configMap.put(PHONE_VERIFY_COMMENT_ENABLE, phone_verify_comment_enable);
            this.configMap.put(PHONE_VERIFY_LOGIN_ENABLE, phone_verify_login_enable);
            this.configMap.put(PHONE_VERIFY_UPLOAD_ENABLE, phone_verify_upload_enable);
            this.configMap.put(PHONE_NUMBER_RULE, phone_number_rule);

            this.configMap.put(IMAGE_WPPLUGIN_UPDATE_REMIND_ENABLE, image_wpplugin_update_remind_enable);
            this.configMap.put(WPPLUGIN_INSTALL_REMIND_ENABLE, wpplugin_install_remind_enable);
            this.configMap.put(WPPLUGIN_AUTO_INSTALL_REMIND_ENABLE, wpplugin_auto_install_remind_enable);
            this.configMap.put(BOOT_PERMISSION_ENABLE, boot_permission_enable);
            // May store null when the file has no origin_unlock_reward_ad item; containsKey is
            // then true but getConfig still returns null.
            this.configMap.put(ORIGIN_UNLOCK_REWARD_AD_ENABLE, origin_unlock_reward_ad_enable);
			DDLog.d(TAG, "end load cache! return TRUE!");
			// True means the map now reflects the file; loadFromNetwork uses it to set
			// updateComplete and notify listeners, and the constructor uses it to skip seeding
			// defaults.
			return true;
		}
	}
}
