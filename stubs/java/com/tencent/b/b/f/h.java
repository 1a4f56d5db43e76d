package com.tencent.b.b.f;

/** Stand-in for the renamed WeChat WXWebpageObject: a=webpageUrl. */
public class h {
    public String a;
}
