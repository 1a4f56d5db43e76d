package com.tencent.b.b.d;

/** Stand-in for the renamed WeChat BaseResp: field a=errCode, a()=getType (5 pay, 2 send message). */
public abstract class b_2 {
    public int a;
    public String b;

    public abstract int a();
}
