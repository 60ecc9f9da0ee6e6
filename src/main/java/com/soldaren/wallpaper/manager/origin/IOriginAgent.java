package com.soldaren.wallpaper.manager.origin;

import com.soldaren.wallpaper.manager.OriginManager;
import com.soldaren.wallpaper.model.BaseData;

import java.util.List;

/**
 * @desc 原创资源（高清原图链接、看广告解锁）的接口
 */
public interface IOriginAgent {
    void checkOriginalUrl(BaseData data, boolean needSetDrawback, OriginManager.IAction action);

    void clear();

    void clearWaterMarkUrl();

    String getOriginUrl(int dataid);

    int getUnlockSize();

    void initData();

    boolean isUnLocked(int dataid);

    void putOriginUrl(int dataid, String url);

    void putUnlockSet(int dataid);

    void putUnlockSet(List<Integer> list);

    void putWaterMarkUrl(int dataid, String url);
}
