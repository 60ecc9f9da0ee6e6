package com.soldaren.wallpaper.manager.origin;

import com.soldaren.common.AppExecutors;
import com.soldaren.wallpaper.data.db.GreenDaoManager;
import com.soldaren.wallpaper.data.db.greendao.table.OriginUnlock;
import com.soldaren.wallpaper.manager.OriginManager;
import com.soldaren.wallpaper.model.BaseData;

import java.util.List;

/**
 * @desc 原创资源实现：原图链接的缓存、水印图和解锁集合都放在 controller.origin.OriginManager 中，
 * 解锁记录另存在数据库里，登录后由 initData 读回内存
 */
public class OriginImpl implements IOriginAgent {
    private final com.soldaren.wallpaper.controller.origin.OriginManager origin =
            com.soldaren.wallpaper.controller.origin.OriginManager.getInstance();

    @Override
    public void checkOriginalUrl(BaseData data, boolean needSetDrawback, final OriginManager.IAction action) {
        origin.checkOriginalUrl(data, needSetDrawback, action == null ? null : action::work);
    }

    @Override
    public void clear() {
        // 只清除内存中的解锁记录，数据库由退出登录时删除
        origin.deleteAll();
    }

    @Override
    public void clearWaterMarkUrl() {
        origin.clearWaterMarkUrl();
    }

    @Override
    public String getOriginUrl(int dataid) {
        return origin.getOriginUrl(dataid);
    }

    @Override
    public int getUnlockSize() {
        return origin.getUnlockSize();
    }

    @Override
    public void initData() {
        // 从数据库读取已解锁的资源id
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                List<OriginUnlock> unlockList = GreenDaoManager.getOriginUnlockDao().queryAll();
                if (unlockList == null) {
                    return;
                }
                for (OriginUnlock item : unlockList) {
                    if (item != null) {
                        origin.putUnlockSet(item.getRes_id());
                    }
                }
            }
        });
    }

    @Override
    public boolean isUnLocked(int dataid) {
        return origin.isUnLocked(dataid);
    }

    @Override
    public void putOriginUrl(int dataid, String url) {
        origin.putOriginUrl(dataid, url);
    }

    @Override
    public void putUnlockSet(int dataid) {
        origin.putUnlockSet(dataid);
    }

    @Override
    public void putUnlockSet(List<Integer> list) {
        if (list == null) {
            return;
        }
        for (Integer id : list) {
            if (id != null) {
                origin.putUnlockSet(id);
            }
        }
    }

    @Override
    public void putWaterMarkUrl(int dataid, String url) {
        origin.putWaterMarkUrl(dataid, url);
    }
}
