/*
 * Prepares an AE template from the app's bundled assets instead of the network, showing each stage
 * on a DownloadProgressButton. downloadReady builds an AssetAETempDownloadTask from the template
 * data and attaches a listener that turns each callback into button text and state. The task's
 * downloadAETemp override copies the asset named by the data's url into a ".tmp" file next to the
 * target directory, unzips it there and reports each stage through the base task's notify methods.
 * The listener keeps the config and json data from onParseAETemp and passes them to
 * AETempRecordActivity on onDownloadFontFinish, so they are null unless onParseAETemp has run
 * first.
 */
package com.soldaren.template.ui.test;

import android.app.Activity;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.ui.view.DownloadProgressButton;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.template.model.AEConfigData;
import com.soldaren.template.model.AEJsonData;
import com.soldaren.template.model.AETempData;
import com.soldaren.template.model.FontData;
import com.soldaren.template.ui.aetemp.AETempDownloadTask;
import com.soldaren.template.ui.aetemp.AETempRecordActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * MV模板测试类，从assets获取模板进行制作MV
 */
public enum AETempTest {
    /**
     * The single enum constant, used as the shared instance.
     */
    Ins;

    /**
     * Mutable static flag, false by default; nothing in this enum reads it.
     */
    public static boolean TEST = false;  //是否是测试

    //AE模板下载准备，从assets里面获取，
    public void downloadReady(Activity activity, DownloadProgressButton progressBtn, AETempData data, int aeId) {
        // Returns without any callback when activity or button is null; data is not checked and
        // must be non-null.
        if (activity == null || progressBtn == null) {
            return;
        }

        // Cancel and failure callbacks set the state back to 0, so state 1 is the busy state
        // during the whole run.
        progressBtn.setState(1);
        progressBtn.setProgressText("准备中...", 0);

        AssetAETempDownloadTask task = new AssetAETempDownloadTask(data.getType(), data.getUrl(),
                data.getId(), data.getFont());
        task.setDownloadListener(new AETempDownloadTask.IAETempDownloadListener() {
            // Fill in during onParseAETemp and are read when font loading finishes to launch the
            // record screen.
            private AEConfigData configData;
            private AEJsonData jsonData;

            @Override
            public void onDownloadStart(long totalSize) {
                progressBtn.setProgressText("下载中...0%", 0);
            }

            @Override
            public void onDownloadProgress(long downloadedSize, long totalSize) {
                // Multiplies before dividing so the long math keeps precision: 512 of 2048 bytes
                // gives 51200 / 2048 = 25.
                int progress = (int) (downloadedSize * 100 / totalSize);
                progressBtn.setProgressText("下载中..." + progress + "%", progress);
            }

            @Override
            public void onDownloadFinish() {
                progressBtn.setProgressText("解压中...", 100);
            }

            @Override
            public void onDownloadCancel() {
                progressBtn.setState(0);
                progressBtn.setCurrentText("开始制作");
            }

            @Override
            public void onDownloadFailed(String msg) {
                ToastUtils.showLong("下载失败");
                progressBtn.setState(0);
                progressBtn.setCurrentText("开始制作");
            }

            @Override
            public void onUnZipStart() {
                progressBtn.setProgressText("解压中...", 100);
            }

            // Leaves the unzip text showing; the font callbacks update the button next.
            @Override
            public void onUnZipFinish(String path) {

            }

            @Override
            public void onUnZipFailed(String msg) {
                ToastUtils.showLong("解压失败");
                progressBtn.setState(0);
                progressBtn.setCurrentText("开始制作");
            }

            @Override
            public void onDownloadFontStart() {
                progressBtn.setProgressText("字体下载中...", 100);
            }

            @Override
            public void onDownloadFontFailed(String msg) {

            }

            @Override
            public void onDownloadFontFinish(String localPath) {
                // Puts the button back to its start label before launching, so it shows that label
                // when the user returns.
                progressBtn.setState(0);
                progressBtn.setCurrentText("开始制作");
                AETempRecordActivity.start(activity, aeId, data, localPath, configData, jsonData);
            }

            @Override
            public void onParseAETemp(AEConfigData configData, AEJsonData jsonData) {
                this.configData = configData;
                this.jsonData = jsonData;
            }
        });
        task.start();
    }

    /**
     * Inner class of the enum that reads the archive from assets instead of fetching the url.
     */
    private class AssetAETempDownloadTask extends AETempDownloadTask {
        AssetAETempDownloadTask(int type, String url, int id, List<FontData> font) {
            super(type, url, id, font);
        }

        @Override
        protected boolean downloadAETemp(String url, File targetFile) {
            targetFile.mkdirs();
            // The temp archive sits beside the target directory, e.g. ".../12" gives ".../12.tmp".
            File tempFile = new File(targetFile.toString() + ".tmp");
            // Removes any copy left by an earlier run so the new copy starts from an empty file.
            if (tempFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                tempFile.delete();
            }

            boolean result = false;
            try {
                // The url is treated as a path inside assets; an IOException from open leaves
                // result false and takes the failure path.
                result = FileUtils.fileCopy(BaseApplication.getContext().getResources()
                        .getAssets().open(url), tempFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!result) {
                notifyDownloadFailed("拷贝文件失败");
                return false;
            }
            notifyUnZipStart();
            // Unpacks the copied archive into the directory created above.
            if (!FileUtils.unzip(tempFile, targetFile)) {
                notifyUnZipFailed("解压失败");
                return false;
            }
            // Reports the unpacked directory and returns true to the base task.
            notifyUnZipFinish(targetFile.toString());
            return true;
        }
    }
}
