/*
 * UserConfig holds the user's invite code and a money value as strings. clear resets only the
 * invite code to "" and leaves money as it was.
 */
package com.garretix.cphone.core.typedef;

/***
 * 用户配置信息管理
 */
public class UserConfig {

    private String mInviteCode;
    private String m_money;

    public void setInviteCode(String pInviteCode) {
        mInviteCode = pInviteCode;
    }

    public String getInviteCode() {
        return mInviteCode;
    }

    public void clear() {
        mInviteCode = "";
    }

    public String getMoney() {
        return m_money;
    }

    public void setMoney(String pMoney) {
        m_money = pMoney;
    }

}
