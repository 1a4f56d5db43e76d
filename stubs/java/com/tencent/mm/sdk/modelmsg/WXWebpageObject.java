package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the old WeChat SDK's WXWebpageObject (see openapi.IWXAPI). */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
