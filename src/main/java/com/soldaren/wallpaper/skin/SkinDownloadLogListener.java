package com.soldaren.wallpaper.skin;

import com.soldaren.common.skin.SkinData;
import com.soldaren.common.skin.SkinDownloadTask;
import com.soldaren.common.skin.SkinManager;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.kernel.UmengEvent;

/**
 * 皮肤包下载的回调：记录下载、解压、解析各步的统计，解析成功后应用皮肤。
 * showToast 为 true 时（用户主动切换皮肤），失败会提示用户。
 */
public class SkinDownloadLogListener extends SkinDownloadTask.ISkinDownloadListener {
    private final boolean showToast;

    public SkinDownloadLogListener(boolean showToast) {
        this.showToast = showToast;
    }

    private void toastFail() {
        if (showToast) {
            ToastUtils.showShort("皮肤加载失败，请稍后重试");
        }
    }

    @Override
    public void onDownloadStart(long size) {
        UmengEvent.logThemeSkinZipDownload("start");
    }

    @Override
    public void onDownloadFinish() {
        UmengEvent.logThemeSkinZipDownload("finish");
    }

    @Override
    public void onDownloadFailed(String msg) {
        UmengEvent.logThemeSkinZipDownloadError("download:" + msg);
        toastFail();
    }

    @Override
    public void onUnZipFailed(String msg) {
        UmengEvent.logThemeSkinZipDownloadError("unzip:" + msg);
        toastFail();
    }

    @Override
    public void onParseFailed(String reason) {
        UmengEvent.logLoadThemeSkinException(-1, reason, "parse");
        toastFail();
    }

    @Override
    public void onParseSkin(SkinData skinData) {
        if (skinData == null) {
            return;
        }
        SkinManager.getInstance().loadSKin(skinData.skinPath);
    }
}
