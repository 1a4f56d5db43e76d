/*
 * Fluent builder that collects dialog texts and passes them to MessageDialog.newInstance. Fields
 * start as empty strings, so an unset icon shows the normal icon and an unset second button gives
 * a one-button dialog.
 */
package com.garretix.cphone.message;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

public class MessageDialogBuilder {

    private String icon = "";
    private String title = "";
    private String content = "";
    private String button1 = "";
    private String button2 = "";
    private MessageDialog.DialogListener listener;
    private boolean cancelable = true;

    public static MessageDialogBuilder create() {
        return new MessageDialogBuilder();
    }


    public MessageDialog show(FragmentManager manager) {

        // This also turns a null button1 into "".
        if (TextUtils.isEmpty(button1)) {
            button1 = "";
        }

        return MessageDialog.newInstance(manager, icon, title, content, button1, button2, cancelable, listener);
    }

    public MessageDialogBuilder setListener(MessageDialog.DialogListener listener) {
        this.listener = listener;
        return this;
    }

    public MessageDialogBuilder setTitle(String val) {
        this.title = val;
        return this;
    }

    public MessageDialogBuilder setCancelable(boolean val) {
        this.cancelable = val;
        return this;
    }


    public MessageDialogBuilder setIcon(String val) {
        this.icon = val;
        return this;
    }

    public MessageDialogBuilder setContent(String val) {
        this.content = val;
        return this;
    }


    /**
     * Fills button1 first and button2 on later calls, but only once button1 is non-empty.
     * setButton("") followed by setButton("OK") leaves button1 as "OK" and button2 as "".
     */
    public MessageDialogBuilder setButton(String val) {
        if (TextUtils.isEmpty(button1)) {
            button1 = val;
        } else {
            button2 = val;
        }
        return this;
    }



}
