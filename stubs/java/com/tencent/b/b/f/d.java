package com.tencent.b.b.f;

/** Stand-in for the renamed WeChat SendMessageToWX; a_2 is its Req: c=message, d=scene (0 chat, 1 timeline). */
public class d {
    public static class a_2 extends com.tencent.b.b.d.a_2 {
        public g c;
        public int d;
    }
}
