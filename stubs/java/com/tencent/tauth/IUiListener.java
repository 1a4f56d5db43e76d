package com.tencent.tauth;

/** Stand-in for the QQ open SDK's IUiListener (see Tencent). */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
