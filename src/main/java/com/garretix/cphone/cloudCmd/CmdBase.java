/*
 * Base for queued cloud commands. init attaches the CmdInfo, and the default execute succeeds only
 * when that info is present and its isEnable filters pass.
 */
package com.garretix.cphone.cloudCmd;

import com.garretix.cphone.core.DataDef;

public abstract class CmdBase {

    public static final String NotificationSourceName = "CloudName";
    public static final String Key_CmdId = "CmdId";

    protected CmdInfo mCmdInfo;

    protected final String LogTag = DataDef.LogTag + "CmdShowMsg";

    CmdBase init(CmdInfo cmdInfo) {
        mCmdInfo = cmdInfo;
        return this;
    }

    public abstract boolean post();

    public boolean execute() {
        return mCmdInfo != null && mCmdInfo.isEnable();
    }

}
