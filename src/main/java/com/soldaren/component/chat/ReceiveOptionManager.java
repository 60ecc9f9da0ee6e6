package com.soldaren.component.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * 各群的消息接收选项（接收、不提醒等），按群 id 缓存，换账号时清空
 */
public class ReceiveOptionManager {

    private final Map<String, Integer> optionMap = new HashMap<>();

    private static class InstanceHolder {
        private static final ReceiveOptionManager instance = new ReceiveOptionManager();
    }

    public static ReceiveOptionManager getInstance() {
        return InstanceHolder.instance;
    }

    private ReceiveOptionManager() {
    }

    public void clear() {
        optionMap.clear();
    }
}
