package com.tencent.b.b.f;

/** Stand-in for the renamed WeChat WXMediaMessage: b=title, c=description, d=thumbData, e=the web page. */
public class g {
    public String b;
    public String c;
    public byte[] d;
    public h e;

    public g(h webPage) {
        e = webPage;
    }
}
