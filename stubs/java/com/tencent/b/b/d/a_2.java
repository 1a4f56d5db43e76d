package com.tencent.b.b.d;

/** Stand-in for the renamed WeChat BaseReq: a=transaction, b=openId (see h.a_2). */
public abstract class a_2 {
    public String a;
    public String b;
}
