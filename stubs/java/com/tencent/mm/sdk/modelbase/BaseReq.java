package com.tencent.mm.sdk.modelbase;

/** Stand-in for the old WeChat SDK's BaseReq (see openapi.IWXAPI). */
public abstract class BaseReq {
    public String transaction;
    public String openId;
}
