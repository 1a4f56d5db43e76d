/*
 * Update levels None, Normal, Recommend and Force with codes 0 to 3; valueOf(int) maps any unknown
 * code, such as 7 or -1, to None.
 */
package com.garretix.cphone.cloudCmd;

public enum UpdateType {
    None(0),
    Normal(1),
    Recommend(2),
    Force(3)
    ;

    public static UpdateType valueOf(int value) {
        return value == Normal.value()? Normal : value == Recommend.value() ? Recommend
                : value == Force.value() ? Force : None;
    }

    public int value() {
        return value;
    }

    UpdateType(int value) {
        this.value = value;
    }

    int value;
}
