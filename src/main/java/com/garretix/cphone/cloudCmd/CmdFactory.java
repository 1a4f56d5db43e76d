/*
 * Maps a CmdInfo's command name, matched exactly, to its command subclass and attaches the info. A
 * null info gets a CmdFake without info, and an unknown name gets a CmdFake with the info
 * attached.
 */
package com.garretix.cphone.cloudCmd;

public class CmdFactory {

    public static CmdBase newExecutor(final CmdInfo cmdInfo) {

        CmdBase cmd;
        if (cmdInfo == null) {
            cmd = new CmdFake();
        } else {
            String cmdName = cmdInfo.getCmdName();
            if (cmdName.equals(CmdShowMsg.CmdName)) {
                cmd = new CmdShowMsg();
            } else if (cmdName.equals(CmdShowUserInfo.CmdName)) {
                cmd = new CmdShowUserInfo();
            } else if (cmdName.equals(CmdLiveUpdate.CmdName)) {
                cmd = new CmdLiveUpdate();
            } else {
                cmd = new CmdFake();
            }
            cmd.init(cmdInfo);
        }
        return cmd;
    }

}
