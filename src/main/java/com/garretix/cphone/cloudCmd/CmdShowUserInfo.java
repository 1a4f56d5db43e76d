/*
 * post returns false and execute returns true, so one run removes it from the queue.
 */
package com.garretix.cphone.cloudCmd;

public class CmdShowUserInfo extends CmdBase {

    public static final String CmdName = "Cmd_ShowUserInfo";

    @Override
    public boolean post() {
        return false;
    }

    @Override
    public boolean execute() {
        return true;
    }
}
