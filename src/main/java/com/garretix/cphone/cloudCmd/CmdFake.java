/*
 * Fallback for missing or unknown command names. execute only logs a warning and reports success,
 * so the manager drops it.
 */
package com.garretix.cphone.cloudCmd;

import com.garretix.corassist.Utils.klog.KLog;

public class CmdFake extends CmdBase {
    @Override
    public boolean post() {
        return true;
    }

    @Override
    public boolean execute() {
        KLog.w(LogTag, "warning!  fake cmd executing");
        return true;
    }
}
