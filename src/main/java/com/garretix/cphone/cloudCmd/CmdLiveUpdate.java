/*
 * Named command whose post and execute both just report success, so the manager drops it after one
 * run.
 */
package com.garretix.cphone.cloudCmd;

public class CmdLiveUpdate extends CmdBase {
    public static final String CmdName = "Cmd_LiveUpdate";

    @Override
    public boolean post() {
        return true;
    }

    @Override
    public boolean execute() {
        return true;
    }
}
