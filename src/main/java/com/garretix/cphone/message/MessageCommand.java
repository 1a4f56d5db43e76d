/*
 * Base for queued commands: withInfo attaches the message data, and the default execute reports
 * whether that data exists and passes its filters.
 */
package com.garretix.cphone.message;

import com.garretix.cphone.api.AppConstants;

public abstract class MessageCommand {

    protected final String TAG = AppConstants.APP_NAME + "CmdShowMsg";

    protected MessageInfo info;

    abstract public boolean isValid();

    MessageCommand withInfo(MessageInfo info) {
        this.info = info;
        return this;
    }

    /** 执行页面展示行为 */
    public boolean execute() {
        // Subclasses call this as a gate, and ShowMsgCommand treats false as "drop without
        // showing".
        return info != null && info.isEnabled();
    }
}
