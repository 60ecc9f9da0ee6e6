package com.soldaren.wallpaper.utils;

import android.content.Context;

import com.soldaren.common.utils.FileUtils;
import com.soldaren.core.ringtone.RingtoneClient;
import com.soldaren.core.ringtone.RingtoneHelper;
import com.soldaren.core.ringtone.RingtoneTask;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EStorageDir;

import java.util.List;

/**
 * 来电秀视频铃声：从视频中合成的音频保存在铃声目录中，再设置为系统或联系人的铃声
 */
public class RingtoneUtil {

    /**
     * @param dataId 视频id
     * @return 该视频合成的铃声文件路径
     */
    public static String getRingtoneStoragePath(int dataId) {
        return DirManager.getInstance().getStorageDir(EStorageDir.RINGTONE) + "callshow_" + dataId + ".m4a";
    }

    private static String getRingtoneTitle(int dataId) {
        return CommonUtils.getAppName() + "来电秀" + dataId;
    }

    /**
     * 设置系统铃声
     *
     * @param ringType 铃声类型，见 RingtoneClient.TYPE_RINGTONE 等
     * @param simId    卡槽，见 RingtoneClient.SIM_All、SIM_1、SIM_2
     * @return 设置任务，铃声文件不存在时返回null
     */
    public static RingtoneTask setRingtone(Context context, int dataId, int ringType, int simId) {
        String path = getRingtoneStoragePath(dataId);
        if (context == null || !FileUtils.fileExists(path)) {
            return null;
        }
        RingtoneClient client = ringType == RingtoneClient.TYPE_RINGTONE
                ? RingtoneHelper.withRingtone(context)
                : RingtoneHelper.with(context).ringType(ringType);
        return client.path(path)
                .title(getRingtoneTitle(dataId))
                .whichSim(simId)
                .start();
    }

    /**
     * 设置联系人铃声
     *
     * @param contactIds 联系人id
     * @param simId      卡槽，见 RingtoneClient.SIM_All、SIM_1、SIM_2
     * @return 设置任务，铃声文件不存在或没有联系人时返回null
     */
    public static RingtoneTask setContactsRingtone(Context context, int dataId, List<String> contactIds, int simId) {
        String path = getRingtoneStoragePath(dataId);
        if (context == null || contactIds == null || contactIds.isEmpty() || !FileUtils.fileExists(path)) {
            return null;
        }
        return RingtoneHelper.withContacts(context)
                .contacts(contactIds)
                .path(path)
                .title(getRingtoneTitle(dataId))
                .whichSim(simId)
                .start();
    }
}
