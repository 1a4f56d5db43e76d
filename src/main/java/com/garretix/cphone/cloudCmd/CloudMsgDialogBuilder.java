/*
 * Collects dialog settings through chained calls, starting as cancelable with empty strings, and
 * passes them to CloudMsgDialog.show. An empty icon reaches init as "" and ends up as the normal
 * icon.
 */
package com.garretix.cphone.cloudCmd;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

public class CloudMsgDialogBuilder {

    public static CloudMsgDialogBuilder newBuilder() {
        return new CloudMsgDialogBuilder();
    }

    private CloudMsgDialog.CloudMsgDialogEvent m_eventHandler;

    private boolean m_cancelable = true;
    private String m_icon = "";
    private String m_title = "";
    private String m_content = "";
    private String m_button1 = "";
    private String m_button2 = "";

    public CloudMsgDialogBuilder setTitle(final String title) {
        this.m_title = title;
        return this;
    }

    public CloudMsgDialogBuilder setIcon(final String icon) {
        this.m_icon = icon;
        return this;
    }

    public CloudMsgDialogBuilder setContent(final String content) {
        this.m_content = content;
        return this;
    }

    /**
     * Fills the first label while it is empty, otherwise the second. Adding "" then "X" leaves
     * button1 as "X" and button2 empty, and a third call overwrites button2.
     */
    public CloudMsgDialogBuilder addButton(final String button) {
        if (TextUtils.isEmpty(m_button1)) {
            m_button1 = button;
        } else {
            m_button2 = button;
        }
        return this;
    }

    public CloudMsgDialogBuilder setCancelable(boolean cancelable) {
        m_cancelable = cancelable;
        return this;
    }

    public CloudMsgDialogBuilder setEventHandler(final CloudMsgDialog.CloudMsgDialogEvent eventHandler) {
        m_eventHandler = eventHandler;
        return this;
    }

    public CloudMsgDialog show(final android.support.v4.app.FragmentManager fragmentManager) {
        // An empty first label is replaced by a fixed default, so the dialog always has at least
        // one labelled button.
        if (TextUtils.isEmpty(m_button1)) {
            m_button1 = "确定";
        }

        return CloudMsgDialog.show(fragmentManager, m_icon, m_title, m_content, m_button1, m_button2, m_cancelable, m_eventHandler);
    }
}
