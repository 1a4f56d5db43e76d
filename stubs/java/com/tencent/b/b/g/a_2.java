package com.tencent.b.b.g;

/**
 * Stand-in for the renamed WeChat PayReq: c appId, d partnerId, e prepayId, f packageValue,
 * g nonceStr, h timeStamp, i sign.
 */
public class a_2 extends com.tencent.b.b.d.a_2 {
    public String c;
    public String d;
    public String e;
    public String f;
    public String g;
    public String h;
    public String i;
}
