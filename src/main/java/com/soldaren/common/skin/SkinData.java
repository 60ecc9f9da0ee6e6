/*
 * Holds one skin's configuration: typed colour and alpha strings that Gson fills from the keys
 * named in each @SerializedName, a version number and a dark-mode flag, plus a free-form key/value
 * map. Values are kept exactly as given, and nothing in this class parses or validates a colour. A
 * caller either reads a typed field through its getter, which returns null when the key was
 * absent, or looks a key up with getConfig. getConfig trims the value and, for a non-default skin,
 * falls back to the default skin held by SkinManager. skinPath and isDefault are public fields
 * with no accessors.
 */
package com.soldaren.common.skin;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

@Keep
public class SkinData {

    /**
     * A missing "version" key leaves this int at 0.
     */
    @SerializedName("version")
    private int version;//版本号

    /**
     * A missing "is_dark" key leaves this false, so isDarkMode() reports false unless the JSON
     * sets it.
     */
    @SerializedName("is_dark")
    private boolean isDarkMode ;//是否走黑色主题

    // 包路径
    public String skinPath;

    // 是否是默认皮肤
    public boolean isDefault;

    // 键值形式的配置
    private HashMap<String, String> mConfigMap;

    /**
     * Like every colour field below, this is the raw JSON string, and nothing in this class
     * converts it to a colour value.
     */
    @SerializedName("theme_color")
    private String themeColor; //皮肤的主题颜色

    // 搜索条相关
    @SerializedName("search_bar_bg_color")
    private String searchBarBgColor; //搜索条的背景颜色

    /**
     * The JSON key and the field name differ here: "search_bar_text_color" fills searchBarColor.
     * Renaming the field is harmless, but changing the annotation changes which key is read.
     */
    @SerializedName("search_bar_text_color")
    private String searchBarColor; //搜索条的颜色

    @SerializedName("search_bar_text_color_hint")
    private String searchBarColorHint; //搜索条输入框提醒字符颜色

    @SerializedName("search_icon_color")
    private String searchIconColor; //搜索条图标颜色

    /**
     * The key "title_color" fills titleNameColor, which is the field the getter and setter use.
     */
    @SerializedName("title_color")
    private String titleNameColor; //头部名称颜色

    @SerializedName("title_sub_color")
    private String titleSubColor; //头部副标题的主题文字颜色

    @SerializedName("mine_head_text_color")
    private String mineHeadTextColor; //“我的”头部名字与副标题字色
    /**
     * The key "mine_head_bg_color" fills mineHeadBgMarkColor, so the JSON name says background
     * colour while the field says watermark.
     */
    @SerializedName("mine_head_bg_color")
    private String mineHeadBgMarkColor; //“我的”头部背景水印

    /**
     * The key "head_indicator_color" fills headTabIndicatorColor, one of three top-tab colours
     * alongside the selected and normal ones.
     */
    @SerializedName("head_indicator_color")
    private String headTabIndicatorColor; //头部tab指示器颜色

    @SerializedName("head_tab_selected_color")
    private String headTabSelectedColor; //头部tab选中颜色

    @SerializedName("head_tab_normal_color")
    private String headTabNormalColor; //头部tab未选中颜色

    @SerializedName("btm_tab_selected_color")
    private String bottomTabSelectedColor; //底部tab选中颜色

    /**
     * The key "btm_tab_normal_color" fills bottomTabColor, which pairs with bottomTabSelectedColor
     * for the unselected state.
     */
    @SerializedName("btm_tab_normal_color")
    private String bottomTabColor; //底部tab未选中颜色

    @SerializedName("back_icon_color")
    private String backIconColor; //返回图标颜色

    @SerializedName("close_icon_color")
    private String closeIconColor; //关闭图标颜色

    /**
     * Alpha values are also stored as strings, and no numeric range is enforced here.
     */
    @SerializedName("home_core_alpha")
    private String homeCoreAlpha; //首页顶部中心圆不透明度

    @SerializedName("home_core_text_color")
    private String homeCoreTextColor; //首页顶部中心圆上文字颜色

    @SerializedName("home_coin_alpha")
    private String homeCoinAlpha;//首页顶部金币图标不透明度

    @SerializedName("home_message_alpha")
    private String homeMessageAlpha;//首页顶部消息图标不透明度

    @SerializedName("more_tag_bg_color")
    private String homeMoreTagBgColor;//首页更多标签按钮背景颜色

    /**
     * The key "more_tag_gradient_color" fills homeMoreGradientEndColor.
     */
    @SerializedName("more_tag_gradient_color")
    private String homeMoreGradientEndColor;//首页更多标签按钮渐变色

    @SerializedName("home_sign_bg_color")
    private String homeSignBgColor;//首页签到区域背景颜色

    @SerializedName("home_sign_title_text_color")
    private String homeSignTitleTextColor;//首页签到区域标题字体颜色

    @SerializedName("home_sign_date_text_color")
    private String homeSignDateTextColor;//首页签到区域日期字体颜色

    /**
     * The next four fields form normal/selected pairs for the more-tags button: two backgrounds
     * and two text colours.
     */
    @SerializedName("more_tag_btn_normal_bg_color")
    private String moreTagBtnNormalBgColor; //标签页“更多标签”按钮在未选中时的背景颜色

    @SerializedName("more_tag_btn_selected_bg_color")
    private String moreTagBtnSelectedBgColor; //标签页“更多标签”按钮在选中时的背景颜色

    @SerializedName("more_tag_btn_text_normal_color")
    private String moreTagBtnTextNormalColor; //标签页“更多标签”按钮在未选中时的文字颜色

    @SerializedName("more_tag_btn_text_selected_color")
    private String moreTagBtnTextSelectedColor; //标签页“更多标签”按钮在选择时的文字颜色

    @SerializedName("more_tag_title_text_color")
    private String moreTagTitleTextColor; //标签页“更多标签”按钮上方标题颜色

    @SerializedName("more_tag_icon_color")
    private String moreTagIconColor; //标签页“更多标签”箭头颜色

    @SerializedName("title_divider_color")
    private String titleDividerColor;//头部标题栏分割线颜色

    /**
     * Typed getters like this return the field as stored, which is null when the JSON lacked the
     * key. Unlike getConfig, they neither trim the value nor fall back to the default skin.
     */
    public String getCloseIconColor() {
        return closeIconColor;
    }

    /**
     * Setters overwrite the value without any check, so null or a string that is not a colour can
     * be stored.
     */
    public void setCloseIconColor(String closeIconColor) {
        this.closeIconColor = closeIconColor;
    }

    /**
     * Returns the alpha as text, and the caller has to parse it.
     */
    public String getHomeCoreAlpha() {
        return homeCoreAlpha;
    }

    public void setHomeCoreAlpha(String homeCoreAlpha) {
        this.homeCoreAlpha = homeCoreAlpha;
    }

    public String getHomeCoinAlpha() {
        return homeCoinAlpha;
    }

    public void setHomeCoinAlpha(String homeCoinAlpha) {
        this.homeCoinAlpha = homeCoinAlpha;
    }

    public String getHomeMessageAlpha() {
        return homeMessageAlpha;
    }

    public void setHomeMessageAlpha(String homeMessageAlpha) {
        this.homeMessageAlpha = homeMessageAlpha;
    }

    public String getHomeMoreTagBgColor() {
        return homeMoreTagBgColor;
    }

    public void setHomeMoreTagBgColor(String homeMoreTagBgColor) {
        this.homeMoreTagBgColor = homeMoreTagBgColor;
    }

    public String getHomeMoreGradientEndColor() {
        return homeMoreGradientEndColor;
    }

    public void setHomeMoreGradientEndColor(String homeMoreGradientEndColor) {
        this.homeMoreGradientEndColor = homeMoreGradientEndColor;
    }

    public String getHomeSignBgColor() {
        return homeSignBgColor;
    }

    public void setHomeSignBgColor(String homeSignBgColor) {
        this.homeSignBgColor = homeSignBgColor;
    }

    public String getHomeSignTitleTextColor() {
        return homeSignTitleTextColor;
    }

    public void setHomeSignTitleTextColor(String homeSignTitleTextColor) {
        this.homeSignTitleTextColor = homeSignTitleTextColor;
    }

    public String getHomeSignDateTextColor() {
        return homeSignDateTextColor;
    }

    public void setHomeSignDateTextColor(String homeSignDateTextColor) {
        this.homeSignDateTextColor = homeSignDateTextColor;
    }

    public String getHomeCoreTextColor() {
        return homeCoreTextColor;
    }

    public void setHomeCoreTextColor(String homeCoreTextColor) {
        this.homeCoreTextColor = homeCoreTextColor;
    }

    public String getSearchIconColor() {
        return searchIconColor;
    }

    public void setSearchIconColor(String searchIconColor) {
        this.searchIconColor = searchIconColor;
    }

    public String getSearchBarColor() {
        return searchBarColor;
    }

    public void setSearchBarColor(String searchBarColor) {
        this.searchBarColor = searchBarColor;
    }

    public String getBackIconColor() {
        return backIconColor;
    }

    public void setBackIconColor(String backIconColor) {
        this.backIconColor = backIconColor;
    }

    public String getSearchBarColorHint() {
        return searchBarColorHint;
    }

    public void setSearchBarColorHint(String searchBarColorHint) {
        this.searchBarColorHint = searchBarColorHint;
    }

    public String getSearchBarBgColor() {
        return searchBarBgColor;
    }

    public void setSearchBarBgColor(String searchBarBgColor) {
        this.searchBarBgColor = searchBarBgColor;
    }

    public String getTitleDividerColor() {
        return titleDividerColor;
    }

    public void setTitleDividerColor(String titleDividerColor) {
        this.titleDividerColor = titleDividerColor;
    }

    public String getTitleNameColor() {
        return titleNameColor;
    }

    public void setTitleNameColor(String titleNameColor) {
        this.titleNameColor = titleNameColor;
    }

    public String getTitleSubColor() {
        return titleSubColor;
    }

    public void setTitleSubColor(String titleSubColor) {
        this.titleSubColor = titleSubColor;
    }

    public String getMineHeadBgMarkColor() {
        return mineHeadBgMarkColor;
    }

    public void setMineHeadBgMarkColor(String mineHeadBgMarkColor) {
        this.mineHeadBgMarkColor = mineHeadBgMarkColor;
    }

    public String getMineHeadTextColor() {
        return mineHeadTextColor;
    }

    public void setMineHeadTextColor(String mineHeadTextColor) {
        this.mineHeadTextColor = mineHeadTextColor;
    }

    public String getHeadTabIndicatorColor() {
        return headTabIndicatorColor;
    }

    public void setHeadTabIndicatorColor(String headTabIndicatorColor) {
        this.headTabIndicatorColor = headTabIndicatorColor;
    }

    public String getHeadTabSelectedColor() {
        return headTabSelectedColor;
    }

    public void setHeadTabSelectedColor(String headTabSelectedColor) {
        this.headTabSelectedColor = headTabSelectedColor;
    }

    public String getHeadTabNormalColor() {
        return headTabNormalColor;
    }

    public void setHeadTabNormalColor(String headTabNormalColor) {
        this.headTabNormalColor = headTabNormalColor;
    }


    public String getBottomTabSelectedColor() {
        return bottomTabSelectedColor;
    }

    public void setBottomTabSelectedColor(String bottomTabSelectedColor) {
        this.bottomTabSelectedColor = bottomTabSelectedColor;
    }

    public String getBottomTabColor() {
        return bottomTabColor;
    }

    public void setBottomTabColor(String bottomTabColor) {
        this.bottomTabColor = bottomTabColor;
    }

    public String getMoreTagBtnNormalBgColor() {
        return moreTagBtnNormalBgColor;
    }

    public void setMoreTagBtnNormalBgColor(String moreTagBtnNormalBgColor) {
        this.moreTagBtnNormalBgColor = moreTagBtnNormalBgColor;
    }

    public String getMoreTagBtnSelectedBgColor() {
        return moreTagBtnSelectedBgColor;
    }

    public void setMoreTagBtnSelectedBgColor(String moreTagBtnSelectedBgColor) {
        this.moreTagBtnSelectedBgColor = moreTagBtnSelectedBgColor;
    }

    public String getMoreTagBtnTextNormalColor() {
        return moreTagBtnTextNormalColor;
    }

    public void setMoreTagBtnTextNormalColor(String moreTagBtnTextNormalColor) {
        this.moreTagBtnTextNormalColor = moreTagBtnTextNormalColor;
    }

    public String getMoreTagBtnTextSelectedColor() {
        return moreTagBtnTextSelectedColor;
    }

    public void setMoreTagBtnTextSelectedColor(String moreTagBtnTextSelectedColor) {
        this.moreTagBtnTextSelectedColor = moreTagBtnTextSelectedColor;
    }

    public String getMoreTagTitleTextColor() {
        return moreTagTitleTextColor;
    }

    public void setMoreTagTitleTextColor(String moreTagTitleTextColor) {
        this.moreTagTitleTextColor = moreTagTitleTextColor;
    }

    public String getMoreTagIconColor() {
        return moreTagIconColor;
    }

    public void setMoreTagIconColor(String moreTagIconColor) {
        this.moreTagIconColor = moreTagIconColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public String getThemeColor() {
        return themeColor;
    }

    /**
     * The getter takes the field's name while the setter is setDarkMode; JSON reading and writing
     * use the "is_dark" key, not these method names.
     */
    public boolean isDarkMode() {
        return isDarkMode;
    }

    public void setDarkMode(boolean mode) {
        isDarkMode = mode;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Creates the map on first use, so a SkinData that never receives a put keeps mConfigMap null.
     * A repeated key replaces the earlier value, and the value is stored untrimmed.
     */
    public void put(String key, String value) {
        if (mConfigMap == null) {
            mConfigMap = new HashMap<>();
        }
        mConfigMap.put(key, value);
    }

    /**
     * Looks the key up in this skin's own map first, then in the default skin. For example, after
     * put("bg", " #FFFFFF ") the call getConfig("bg") returns "#FFFFFF".
     */
    public String getConfig(String key) {
        // With no map at all the method returns null at once, without consulting the default skin,
        // even when isDefault is false.
        if (mConfigMap != null) {
            String value = mConfigMap.get(key);
            if (value != null) {
                // Whitespace is removed on read. A value of only blanks therefore becomes "" and
                // is returned instead of falling back.
                value = value.trim();
                return value;
            } else if (!isDefault) { //如果当前SkinData不是默认皮肤，则通过默认皮肤去取配置
                // A missing key on a non-default skin repeats the lookup on SkinManager's default
                // SkinData. That object's own isDefault decides whether it falls back again.
                SkinData skinData = SkinManager.getInstance().getDefaultSkinData();
                if (skinData != null) {
                    return skinData.getConfig(key);
                }
            }
        }
        // Reached when the key is absent and either this skin is the default one or no default
        // skin is available.
        return null;
    }

}
