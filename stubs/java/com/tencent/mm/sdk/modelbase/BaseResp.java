package com.tencent.mm.sdk.modelbase;

/** Stand-in for the old WeChat SDK's BaseResp (see openapi.IWXAPI): getType() is 5 for pay, 2 for send message. */
public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();
}
