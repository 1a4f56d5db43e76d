package com.tencent.b.b.h;

/** Stand-in for the renamed WeChat IWXAPIEventHandler: a(BaseReq)=onReq, a(BaseResp)=onResp. */
public interface b_2 {
    void a(com.tencent.b.b.d.a_2 req);

    void a(com.tencent.b.b.d.b_2 resp);
}
