/*
 * Supplies default host-side settings for the template module. The library version is kept in
 * shared preferences, and storage directories are created on demand under the app's cache or files
 * area. Network and logging calls return a call object that always reports failure with a fixed
 * message and code -606. Every directory getter funnels into getAETemplateDir except the
 * edit-record directory, which uses the persistent files area instead of the cache. The remaining
 * hooks do nothing, show a toast, or return null, false or 0.
 */
package com.melnodex.componentbase.template.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Call;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.common.utils.ToastUtils;

import java.io.File;
import java.util.List;

public class DefaultVideoTemplateConfig implements IVideoTemplateConfig {
    @Override
    public int getAETempSOVersion() {
        // Reads the stored version with 0 as the default, so a fresh install reports 0 until
        // setAETempSOVersion writes a value under the same key.
        return SPUtils.loadPrefInt(BaseApplication.getContext(), "video_template_aetemp_so_version", 0);
    }

    @Override
    public void setAETempSOVersion(int version) {
        SPUtils.savePrefInt(BaseApplication.getContext(), "video_template_aetemp_so_version", version);
    }

    @Override
    public String getAETemplateDir() {
        String state = Environment.getExternalStorageState();
        File dir;
        // External cache is used only when storage reports mounted; otherwise the internal cache
        // is used, so with no mounted storage the result is the internal cache dir plus
        // video_template and a separator.
        if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
            dir = BaseApplication.getContext().getExternalCacheDir();
        } else {
            dir = BaseApplication.getContext().getCacheDir();
        }

        File fontFile = new File(dir, "video_template");
        // Creates the folder on first use so callers can write into the returned path without
        // their own check; the test skips mkdirs when the folder already exists.
        if (!fontFile.exists() || !fontFile.isDirectory()) {
            fontFile.mkdirs();
        }

        String fontPath = fontFile.getPath();
        // A trailing separator is appended so callers can concatenate a file name directly, as in
        // dir + "a.json".
        return fontPath + File.separator;
    }

    @Override
    public String getAEJsonTempDir() {
        // The JSON, font, image-cache and audio-temp directories all share the template root, so
        // files of these kinds sit side by side in one folder.
        return getAETemplateDir();
    }

    @Override
    public String getAEFontDir() {
        return getAETemplateDir();
    }

    @Override
    public String getImageCacheDir() {
        return getAETemplateDir();
    }

    @Override
    public String getAddAudioTempDir() {
        return getAETemplateDir();
    }

    @Override
    public String getVideoEditRecordDir() {
        String state = Environment.getExternalStorageState();
        File dir;
        if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
            // Uses the files area rather than the cache, so saved records do not sit in a cache
            // directory the system may clear; the mounted-or-internal choice matches
            // getAETemplateDir.
            dir = BaseApplication.getContext().getExternalFilesDir(null);
        } else {
            dir = BaseApplication.getContext().getFilesDir();
        }

        File recordFile = new File(dir, "video_template");
        if (!recordFile.exists() || !recordFile.isDirectory()) {
            recordFile.mkdirs();
        }

        String audioPath = recordFile.getPath();
        return audioPath + File.separator;
    }

    @Override
    public void startSlideSelectMusicActivity(Fragment fragment, int requestCode) {
        ToastUtils.showLong("not implemented!");
    }

    @Override
    public void onVideoEditComplete(Activity activity, int videoWidth, int videoHeight, String imgPath, String videoPath, int mode, boolean isGif, int preset, int contentSize) {
        ToastUtils.showLong("not implemented!");
    }

    @Override
    public List<String> getSelectPicList(Intent data) {
        // Returns null rather than an empty list, so callers must handle null.
        return null;
    }

    @Override
    public boolean isSupport64Abi() {
        return false;
    }

    @Override
    public Call<Void> logAETempView(int listtype, int templateid, String ids) {
        // Each logging and list call returns a fresh EmptyCall, so enqueue reports failure at once
        // and execute yields the -606 response with null data.
        return new EmptyCall<>();
    }

    @Override
    public Call<Void> logAETempDown(int listtype, int templateid) {
        return new EmptyCall<>();
    }

    @Override
    public Call<Void> logAETempMix(int listType, int templateId) {
        return new EmptyCall<>();
    }

    @Override
    public Call<Void> logAETempSave(int listType, int templateId) {
        return new EmptyCall<>();
    }

    @Override
    public Call<byte[]> getAETempList(int listType, int pageIndex, int size, String timestamp) {
        return new EmptyCall<>();
    }

    @Override
    public Call<byte[]> getStickerList(int isVertical, int size, int pageIndex, int timestamp) {
        return new EmptyCall<>();
    }

    @Override
    public Call<Void> logPraiseAndDiss(IPraiseAndDissClickListener.TYPE type, IPraiseAndDissClickListener.RES res,int res_id,int clt) {
        return new EmptyCall<>();
    }

    @Override
    public Call<Void> logClickListItem(String id) {
        return new EmptyCall<>();
    }

    @Override
    public IAdapterNativeAd getTempAdapterNativeAd(String adTempId) {
        return null;
    }

    @Override
    public boolean checkShowRewardAd(Activity activity, OnRewardVerifyListener listener) {
        return false;
    }

    @Override
    public boolean isShowRewardAd() {
        return false;
    }

    @Override
    public void checkStorageDir() {
        ToastUtils.showLong("not implemented!");
    }

    @Override
    public int getImagePlaceholder() {
        return 0;
    }

    @Override
    public ISelectPicPopupWindow createSelectPicPopupWindow(Fragment fragment) {
        // Returns a popup whose every method does nothing; isShowing stays false, so show never
        // changes its state.
        return new ISelectPicPopupWindow() {

            @Override
            public void setNeedCrop(boolean needCrop) {

            }

            @Override
            public void setUseOwnerAlubm(boolean ownerAlbum) {

            }

            @Override
            public void setAspect(int x, int y) {

            }

            @Override
            public void setOutput(int x, int y) {
            }

            @Override
            public void setOnSelectListener(OnSelectListener listener) {
            }

            @Override
            public void show() {
            }

            @Override
            public void dismiss() {
            }

            @Override
            public boolean isShowing() {
                return false;
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }
        };
    }

    @Override
    public void selectMultiPic(Activity activity, int maxCount, int flag) {
    }

    @Override
    public Call<Void> logClickListItem(String id, int from, String templateName) {
        return new EmptyCall<>();
    }

    /**
     * A non-static inner class, so each instance holds a reference to the enclosing config.
     */
    class EmptyCall<T> implements Call<T> {

        @Override
        public void enqueue(HttpCallback<T> callback) {
            if (callback != null) {
                // The callback fires synchronously on the calling thread before enqueue returns; a
                // null callback is allowed and simply skipped.
                callback.onFail("没有数据", -606);
            }
        }

        @Override
        public ApiResponse<T> execute() {
            // Carries the same code and message as the failure in enqueue, with null as the data.
            return new ApiResponse<T>(-606, "没有数据", null);
        }

        @Override
        public void cancel() {
        }

        @Override
        public boolean isCanceled() {
            // cancel keeps no state, so this reports false even after cancel has been called.
            return false;
        }
    }
}
