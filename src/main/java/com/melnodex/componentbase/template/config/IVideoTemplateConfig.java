/*
 * Declares what a host app must provide to the template module: a stored library version, storage
 * directories, screen launches and result callbacks, network and logging calls returned as Call
 * objects, ad hooks, and picture selection. DefaultVideoTemplateConfig gives one implementation
 * whose directories are real and whose network calls all report failure.
 */
package com.melnodex.componentbase.template.config;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.soldaren.common.net.Call;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;

import java.util.List;

public interface IVideoTemplateConfig {

    /**
     * 获取aetemp so版本
     */
    int getAETempSOVersion();

    /**
     * 设置aetemp的so文件版本
     */
    void setAETempSOVersion(int version);

    /**
     * 获取宿主指定的剪辑模板相关文件缓存根目录
     */
    String getAETemplateDir();

    /**
     * 获取aetemp json文件的存储目录
     */
    String getAEJsonTempDir();

    /**
     * 获取aetemp font文件的存储目录
     */
    String getAEFontDir();

    /**
     * 获取视频剪辑时保存的临时图片目录
     */
    String getImageCacheDir();

    /**
     * 获取临时目录，以存储变声等音频文件
     */
    String getAddAudioTempDir();

    /**
     * 获取宿主指定的剪辑相册视频存储的根目录
     */
    String getVideoEditRecordDir();

    /**
     * 启动接力选择音乐的activity
     */
    void startSlideSelectMusicActivity(Fragment mFragment, int REQUEST_AUDIO_SELECT_CODE);

    /**
     * 宿主app扩展方法 : 视频合成完毕后回调
     */
    void onVideoEditComplete(Activity activity, int vidw, int vidh, String cover, String savePath, int duration, boolean is_picture_video, int template_id, int update_time);

    /**
     * 获取选择图片列表
     */
    List<String> getSelectPicList(Intent data);

    /**
     * 是否支持64位
     */
    boolean isSupport64Abi();

    /**
     * Logging calls return Call<Void>, so callers learn only success or failure; this one takes a
     * String as its third argument, unlike its int-only siblings.
     */
    Call<Void> logAETempView(int list_type, int template_id, String month);

    Call<Void> logAETempDown(int list_type, int template_id);

    Call<Void> logAETempMix(int list_type, int template_id);

    /**
     * 作品保存
     */
    Call<Void> logAETempSave(int list_type, int template_id);

    /**
     * 获取AE模板列表接口
     *
     * @param pageIndex  页码
     * @param size 数量
     * @param timestamp  时间戳
     */
    Call<byte[]> getAETempList(int listType, int pageIndex, int size, String timestamp);

    /**
     * 获取贴纸列表接口
     *
     * @param isVertical  是否竖版
     * @param size 数量
     * @param pageIndex  页码
     * @param timestamp  时间戳
     */
    Call<byte[]> getStickerList(int isVertical, int size, int pageIndex, int timestamp);

    /**
     * 点赞或踩接口
     */
    Call<Void> logPraiseAndDiss(IPraiseAndDissClickListener.TYPE type, IPraiseAndDissClickListener.RES res,int res_id,int clt);

    /**
     * 点击模板列表的接口
     */
    Call<Void> logClickListItem(String id);
    /**
     * Overload that adds a list type and template name to the plain click log; implementers must
     * provide both versions.
     */
    Call<Void> logClickListItem(String id,int listtype,String templateName);

    /**
     * 获取视频剪辑模板的广告
     */
    IAdapterNativeAd getTempAdapterNativeAd(String adTempId);


    /**
     * 检查是否显示激励广告。
     */
    boolean checkShowRewardAd(Activity activity, OnRewardVerifyListener onRewardVerifyListener);

    /**
     * 是否显示激励广告，该接口只是判断显示，不执行实际广告
     */
    boolean isShowRewardAd();

    /**
     * 检查存储权限和存储目录状态。
     */
    void checkStorageDir();


    /**
     * 获取图片控件的占位图。如果宿主APP没有占位图，则返回0。
     */
    int getImagePlaceholder();

    /**
     * Returns the popup used to pick pictures from a fragment; the default implementation returns
     * one whose methods do nothing.
     */
    ISelectPicPopupWindow createSelectPicPopupWindow(Fragment fragment);

    /**
     * Returns nothing, so the selected pictures are not delivered through this call.
     */
    void selectMultiPic(Activity activity, int limitCount, int reqCode);
}
