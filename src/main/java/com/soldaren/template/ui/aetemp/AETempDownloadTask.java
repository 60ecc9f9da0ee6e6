/*
 * Makes sure one template's zip is unpacked into a cache folder, parses its config and JSON, and
 * then downloads its fonts, all on its own thread. run() first tries to parse an existing folder
 * and deletes the folder when parsing fails. Otherwise it downloads to a sibling ".tmp" file,
 * unzips that into the folder and parses again. Each stage is reported to an optional listener
 * through AppExecutors' main-thread executor. The cancel flag is read at each download progress
 * callback and before each font.
 */
package com.soldaren.template.ui.aetemp;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.HttpRequest;
import com.soldaren.common.net.IDownSoftListener;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.template.App;
import com.soldaren.template.model.AEConfigData;
import com.soldaren.template.model.AEJsonData;
import com.soldaren.template.model.FontData;

import java.io.File;
import java.util.List;

/**
 * 单个AE模板的下载任务
 */
public class AETempDownloadTask extends Thread {

    private static final String LOG_TAG = "AETempDownloadTask";

    protected String url;

    /**
     * Built by joining the cache root string and the directory id with no separator added.
     */
    private String targetDir;
    /**
     * May be null or empty, in which case the font stage reports start and finish with nothing
     * downloaded.
     */
    private final List<FontData> fontList;//字体列表
    private int templateId;

    /*下载状态，是否取消*/
    protected volatile boolean cancel = false;
    /**
     * Checked when an event is posted and again when it runs on the main thread, so events posted
     * before setDownloadListener are dropped.
     */
    private IAETempDownloadListener listener;

    /**
     * Written only by postDownloadProgress to throttle progress events.
     */
    private long lastProgressTime = 0;

    /**
     * Every method is an empty default, so a listener overrides only the events it needs.
     */
    public abstract static class IAETempDownloadListener {

        public void onDownloadCancel() {
        }

        public void onDownloadStart(long totalSize) {
        }

        public void onDownloadFailed(String reason) {
        }

        public void onDownloadProgress(long downloadedSize, long totalSize) {
        }

        public void onDownloadFinish() {
        }

        public void onParseAETemp(AEConfigData aeConfigData, AEJsonData aeJsonData) {
        }

        public void onUnZipStart() {
        }

        public void onUnZipFailed(String reason) {
        }

        public void onUnZipFinish(String targetDir) {
        }

        public void onDownloadFontStart() {
        }

        public void onDownloadFontFailed(String reason) {
        }

        public void onDownloadFontFinish(String targetDir) {

        }
    }

    /**
     * 创建一个对 AETemp文件的下载任务。注意：一个下载任务只能调用start函数一次。
     *
     * @param templateId    模板ID
     * @param url           url，必须是zip文件的完整URL
     * @param templateDirId 解压目标目录名，拼接在AE模板缓存目录之后
     * @param fonts         需要下载的字体列表
     */
    public AETempDownloadTask(int templateId, String url, int templateDirId, List<FontData> fonts) {
        String targetSuperDirStr = App.getConfig().config().getAETemplateDir();
        // Construction fails fast when no AE template cache folder is configured, before any
        // download work begins.
        if (targetSuperDirStr == null) {
            throw new RuntimeException("The AE template cache folder cannot be null!");
        }
        this.templateId = templateId;
        this.url = url;
        this.targetDir = targetSuperDirStr + templateDirId;

        this.fontList = fonts;
    }

    private void invokeUnZipStart() {
        if (listener != null) {
            listener.onUnZipStart();
        }
    }

    private void postDownloadCancel() {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> invokeDownloadCancel());
        }
    }

    private void postDownloadFinish() {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> invokeDownloadFinish());
        }
    }

    private void postDownloadFontFailed(String reason) {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> invokeDownloadFontFailed(reason));
        }
    }

    private void postDownloadFontFinish(String targetDir) {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> invokeDownloadFontFinish(targetDir));
        }
    }

    private void postDownloadFontStart() {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> invokeDownloadFontStart());
        }
    }

    private void postDownloadProgress(long downloadedSize, long totalSize) {
        if (listener == null) {
            return;
        }
        long curTime = System.currentTimeMillis();
        // Progress is posted at most once every 300 ms. For example, updates at 0, 250 and 310 ms
        // post only the first and the last, so the final progress value before finish can be
        // skipped.
        if ((curTime - lastProgressTime) < 300) {
            return;
        }
        lastProgressTime = curTime;
        AppExecutors.getInstance().mainThread().execute(() -> invokeDownloadProgress(downloadedSize, totalSize));
    }

    private void postDownloadStart(long totalSize) {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> invokeDownloadStart(totalSize));
        }
    }

    private void postParseAETemp(AEConfigData aeConfigData, AEJsonData aeJsonData) {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> invokeParseAETemp(aeConfigData, aeJsonData));
        }
    }

    private AEConfigData parseConfigData(File AETempTargetDir) {
        AEConfigData data = AEZipParserManager.getAEZipParser().getAEConfigData(AETempTargetDir, this.templateId);
        // A config missing its JSON name, its elements or its ranges is treated as unusable, which
        // makes run() delete the folder and download it again.
        if (data == null || data.getAeJson() == null || data.getElements() == null || data.getRanges() == null) {
            return null;
        }
        return data;
    }

    private AEJsonData parseJsonData(File AEJsonTargetDir) {
        return AEZipParserManager.getAEZipParser().getAEJsonData(AEJsonTargetDir, this.templateId);
    }

    /**
     * Start is always posted first. A font that fails posts a failure but the loop goes on, so
     * finish still follows unless the task is cancelled, in which case only cancel is posted.
     */
    private void downloadFonts() {
        postDownloadFontStart();
        if (this.fontList == null || this.fontList.size() == 0) {
            postDownloadFontFinish(targetDir);
            return;
        }

        for (FontData data : this.fontList) {
            if (cancel) {
                postDownloadCancel();
                return;
            }
            // Entries without a URL or pinyin name are skipped silently, with no failure event.
            if (data == null || data.getUrl() == null || data.getUrl().isEmpty() || data.getPinyin() == null) {
                continue;
            }

            // A null path from FontLibrary means this font failed to download.
            String fontTypePath = FontLibrary.downloadFont(data.getUrl(), data.getPinyin(), this.templateId);
            if (fontTypePath == null) {
                postDownloadFontFailed("下载字体" + data.getPinyin() + "失败");
                DDLog.e(LOG_TAG, "downloadFont: 下载字体" + data.getPinyin() + "失败 url=" + data.getUrl());
            } else {
                DDLog.d(LOG_TAG, "downloadFont: 下载字体" + data.getPinyin() + "成功");
            }
        }

        postDownloadFontFinish(targetDir);

    }


    /**
     * 回调监听的onDownloadCancel函数。
     */
    private void invokeDownloadCancel() {
        if (listener != null) {
            listener.onDownloadCancel();
        }
    }

    /**
     * 回调监听的onDownloadFailed函数。
     */
    private void invokeDownloadFailed(String msg) {
        if (listener != null) {
            listener.onDownloadFailed(msg);
        }
    }

    /**
     * 回调监听的onDownloadFinish函数。
     */
    private void invokeDownloadFinish() {
        if (listener != null) {
            listener.onDownloadFinish();
        }
    }

    private void invokeDownloadFontFailed(String msg) {
        if (listener != null) {
            listener.onDownloadFontFailed(msg);
        }
    }

    private void invokeDownloadFontFinish(String targetDir) {
        if (listener != null) {
            listener.onDownloadFontFinish(targetDir);
        }
    }

    private void invokeDownloadFontStart() {
        if (listener != null) {
            listener.onDownloadFontStart();
        }
    }

    /**
     * 回调监听的onDownloadProgress函数。
     */
    private void invokeDownloadProgress(long downloadedSize, long totalSize) {
        if (listener != null) {
            listener.onDownloadProgress(downloadedSize, totalSize);
        }
    }

    /**
     * 回调监听的onDownloadStart函数。
     */
    private void invokeDownloadStart(long totalSize) {
        if (listener != null) {
            listener.onDownloadStart(totalSize);
        }
    }

    private void invokeParseAETemp(AEConfigData aeConfigData, AEJsonData aeJsonData) {
        if (listener != null) {
            listener.onParseAETemp(aeConfigData, aeJsonData);
        }
    }

    private void invokeUnZipFailed(String reason) {
        if (listener != null) {
            listener.onUnZipFailed(reason);
        }
    }

    private void invokeUnZipFinish(String targetDir) {
        if (listener != null) {
            listener.onUnZipFinish(targetDir);
        }
    }

    /**
     * 取消该下载任务。
     */
    public void cancel() {
        // Nothing is interrupted. The flag takes effect at the next download progress callback or
        // before the next font.
        cancel = true;
    }

    /**
     * 下载并解压AETemp文件
     *
     * @param AETempUrl       AETemp文件的URL地址
     * @param AETempTargetDir 保存目录
     * @return 结果
     */
    protected boolean downloadAETemp(String AETempUrl, File AETempTargetDir) {
        AETempTargetDir.mkdirs();
        // The temporary archive sits beside the target folder, not inside it, so unzipping into
        // the folder does not overwrite it. Any stale copy is removed first.
        String path = AETempTargetDir.toString() + ".tmp";
        File AETempTmpTargetFile = new File(path);
        if (AETempTmpTargetFile.exists()) {
            AETempTmpTargetFile.delete();
        }
        // A one-element array lets the anonymous listener set the value; it is passed to
        // downloadFile and becomes true on the first progress callback after cancel().
        final Boolean[] cancelFlag = {false};
        boolean dlRet = HttpRequest.downloadFile(AETempUrl, AETempTmpTargetFile.getPath(), 0, cancelFlag, new IDownSoftListener() {
            @Override
            public void onDownloadStart(long totalSize) {
                AETempDownloadTask.this.postDownloadStart(totalSize);
            }

            @Override
            public void onDownloadFailed(int reason) {
                AETempDownloadTask.this.notifyDownloadFailed("下载失败 " + reason);
            }

            @Override
            public void onDownloadProgress(long downloadedSize, long totalSize) {
                AETempDownloadTask.this.postDownloadProgress(downloadedSize, totalSize);
                if (AETempDownloadTask.this.cancel) {
                    cancelFlag[0] = true;
                }
            }

            @Override
            public void onDownloadFinish() {
                AETempDownloadTask.this.postDownloadFinish();
            }

            @Override
            public void onDownloadCancel() {
                AETempDownloadTask.this.postDownloadCancel();
            }
        });

        // A single-pass block: each break jumps to the shared false return. A failed download
        // returns without unzip events, because its failure is reported through the download
        // callbacks.
        do {
            if (!dlRet) {
                break;
            }

            notifyUnZipStart();
            boolean unzipRet = FileUtils.unzip(AETempTmpTargetFile, AETempTargetDir);
            if (!unzipRet) {
                notifyUnZipFailed("解压失败");
                break;
            }

            notifyUnZipFinish(AETempTargetDir.toString());
            return true;
        } while (false);

        return false;
    }

    protected void notifyDownloadFailed(String msg) {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> invokeDownloadFailed(msg));
        }
    }

    protected void notifyUnZipFailed(String reason) {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> invokeUnZipFailed(reason));
        }
    }

    protected void notifyUnZipFinish(String targetDir) {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> invokeUnZipFinish(targetDir));
        }
    }

    protected void notifyUnZipStart() {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> invokeUnZipStart());
        }
    }

    @Override
    public void run() {
        File AETempTargetDir = new File(this.targetDir);
        AEConfigData aeConfigData = null;
        AEJsonData aeJsonData = null;
        // An existing folder is reused only if both its config and the JSON file it names parse;
        // otherwise the folder is deleted so it is downloaded fresh.
        if (AETempTargetDir.exists()) {
            aeConfigData = this.parseConfigData(AETempTargetDir);
            if (aeConfigData == null) {
                FileUtils.deleteFile(AETempTargetDir);
            } else {
                aeJsonData = this.parseJsonData(new File(AETempTargetDir, aeConfigData.getAeJson()));
                if (aeJsonData == null) {
                    //删除文件夹
                    FileUtils.deleteFile(AETempTargetDir);
                }
            }
        }

        if (aeConfigData == null || aeJsonData == null) {
            //没有下载或者解析不成功，需要下载并解压
            boolean downloadRet = this.downloadAETemp(this.url, AETempTargetDir);
            if (!downloadRet) {
                return;
            } else {
                aeConfigData = this.parseConfigData(AETempTargetDir);
                if (aeConfigData == null || aeConfigData.getAeJson() == null) {
                    aeJsonData = null;
                } else {
                    aeJsonData = parseJsonData(new File(AETempTargetDir, aeConfigData.getAeJson()));
                }
            }
        }

        // A template that fails to parse even after a fresh download is reported as an unzip
        // failure with the reason "解析模板失败".
        if (aeConfigData == null || aeJsonData == null) {
            this.notifyUnZipFailed("解析模板失败");
            return;
        }
        // The parse result is posted before the font stage starts, so listeners receive the parsed
        // template before any font events.
        this.postParseAETemp(aeConfigData, aeJsonData);
        this.downloadFonts();
    }

    /**
     * 设置监听。
     */
    public void setDownloadListener(IAETempDownloadListener l) {
        listener = l;
    }


}
