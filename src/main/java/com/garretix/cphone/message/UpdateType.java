/*
 * Lists the update levels with the numeric codes the server sends in updateType.
 */
package com.garretix.cphone.message;

/**
 * App更新类型
 */

public enum UpdateType {
    // 无更新
    None(0),

    // 普通更新
    Normal(1),

    // 建议更新
    Recommend(2),

    // 强制更新
    Force(3);

    int code;

    UpdateType(int code) {
        this.code = code;
    }

    /**
     * Codes 1 to 3 map to their types; 0 and any other value, such as 7, fall back to None.
     */
    public static UpdateType fromCode(int code) {
        if (code == Normal.getCode()) {
            return Normal;
        } else if (code == Recommend.getCode()) {
            return Recommend;
        } else if (code == Force.getCode()) {
            return Force;
        }
        return None;
    }

    public int getCode() {
        return code;
    }
}
