/*
 * Lazily created singleton that keeps MessageInfo objects in a map keyed by their extra field;
 * reset empties or creates the map when the instance is built.
 */
package com.garretix.sdk.common;

import garvalix.MessageInfo;

import java.util.HashMap;

/**
 * 对象缓存
 *
 */
public class ObjectCache {
    private static ObjectCache instance;
    private boolean initialized;
    private HashMap<String, MessageInfo> entries;

    private ObjectCache() {
        reset();
    }

    /**
     * 获取实例对象
     * @return 实例对象
     */
    public static ObjectCache getInstance() {
        if (instance == null)
            instance = new ObjectCache();
        return instance;
    }

    /**
     * 重置
     * @return 初始状态是否
     */
    private boolean reset() {
        if (entries != null)
            entries.clear();
        else
            entries = new HashMap<String, MessageInfo>();
        initialized = true;
        return initialized;
    }

    /**
     * 添加信息集合
     * @param msgInfo
     */
    public void put(MessageInfo msgInfo) {
        // A second put with the same extra replaces the earlier object.
        entries.put(msgInfo.extra, msgInfo);
    }

}
