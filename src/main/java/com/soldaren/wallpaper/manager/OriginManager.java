/*
 * Gives one lazily created singleton that forwards every call about original and watermark URLs
 * and unlocked data ids to an OriginImpl agent. The results of checkOriginalUrl come back through
 * an IAction callback, which receives the data id and a URL.
 */
package com.soldaren.wallpaper.manager;

import com.soldaren.wallpaper.manager.origin.IOriginAgent;
import com.soldaren.wallpaper.manager.origin.OriginImpl;
import com.soldaren.wallpaper.model.BaseData;

import java.util.List;

public class OriginManager {
    private IOriginAgent agent = null;

    private OriginManager() {
        agent = new OriginImpl();
    }

    /**
     * The holder class is loaded on the first getInstance() call, so the agent is created once
     * with thread safety coming from class initialisation.
     */
    private static class OriginManagerHolder {
        private static final OriginManager INSTANCE = new OriginManager();
    }

    public static OriginManager getInstance() {
        return OriginManagerHolder.INSTANCE;
    }

    public void checkOriginalUrl(BaseData data, boolean needSetDrawback, IAction action) {
        agent.checkOriginalUrl(data, needSetDrawback, action);
    }

    public void clear() {
        agent.clear();
    }

    public synchronized void clearWaterMarkUrl() {
        agent.clearWaterMarkUrl();
    }

    public String getOriginUrl(int dataid) {
        return agent.getOriginUrl(dataid);
    }

    public int getUnlockSize() {
        return agent.getUnlockSize();
    }

    public void initData() {
        agent.initData();
    }

    public boolean isUnLocked(int dataid) {
        return agent.isUnLocked(dataid);
    }

    public void putOriginUrl(int dataid, String url) {
        agent.putOriginUrl(dataid, url);
    }

    public void putUnlockSet(int dataid) {
        agent.putUnlockSet(dataid);
    }

    public synchronized void putUnlockSet(List<Integer> list) {
        agent.putUnlockSet(list);
    }

    public void putWaterMarkUrl(int dataid, String url) {
        agent.putWaterMarkUrl(dataid, url);
    }


    public interface IAction {
        void work(int id, String url);
    }

    /**
     * 旧版详情页使用的回调名，结果通过 onStatus 返回
     */
    public interface OriginPicInfoListener extends IAction {
        void onStatus(int id, String url);

        /**
         * Lets an OriginPicInfoListener be passed wherever an IAction is expected. work() hands
         * its arguments straight to onStatus.
         */
        @Override
        default void work(int id, String url) {
            onStatus(id, url);
        }
    }
}
