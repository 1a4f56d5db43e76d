/*
 * VipType gives the membership levels T_None, T_Vip and T_SVip the int codes 0, 1 and 2.
 * valueOf(int) maps a code back to a level, and toString yields "none", "vip" or "svip".
 */
package com.garretix.cphone.core.typedef;

/***
 * VIP状态定义
 */
public enum VipType {

    T_None(0),        //非会员
    T_Vip(1),         //会员
    T_SVip(2);		//超级会员

    /**
     * These constants can read value() because enum constants are built first, in declaration
     * order, before other static fields.
     */
    public static final int VipType_None = T_None.value();
    public static final int VipType_Vip  = T_Vip.value();
    public static final int VipType_SVip = T_SVip.value();

    private int value;
    private VipType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public boolean isOrdinary() {
        return (value == VipType_None);
    }

    public boolean isVip() {
        return (value == VipType_Vip);
    }

    public boolean isSVip() {
        return (value == VipType_SVip);
    }

    /**
     * This int overload sends any unknown code to T_None. For example, valueOf(5) and valueOf(-1)
     * both return T_None.
     */
    public static VipType valueOf(int value) {

        VipType res = T_None;
        if (value == T_Vip.value) {
            res = T_Vip;
        } else if(value == T_SVip.value) {
            res = T_SVip;
        }

        return res;
    }

    @Override
    public String toString() {

        String szResName = "none";
        if (value == T_Vip.value) {
            szResName = "vip";
        } else if(value == T_SVip.value) {
            szResName = "svip";
        }

        return szResName;
    }

}
