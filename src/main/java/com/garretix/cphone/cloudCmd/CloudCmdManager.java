/*
 * Holds one process-wide queue of commands. addPenddingCmd appends in order and creates the list
 * on first use. executePenddingCmd runs each queued command once and keeps only those whose
 * execute returned false.
 */
package com.garretix.cphone.cloudCmd;

import java.util.ArrayList;

public class CloudCmdManager {

    private static CloudCmdManager m_instance = new CloudCmdManager();

    private ArrayList<CmdBase> m_listCmd = null;

    private CloudCmdManager() {
    }

    public static CloudCmdManager getInsance() {
        return m_instance;
    }

    public void addPenddingCmd(CmdBase cmd) {
        if (m_listCmd == null) {
            m_listCmd = new ArrayList<CmdBase>();
        }
        m_listCmd.add(cmd);
    }

    // failed commands stay pending for the next run
    public void executePenddingCmd() {
        if (m_listCmd != null) {
            ArrayList<CmdBase> listFailCmd = null;
            for(CmdBase cmd : m_listCmd) {
                if (!cmd.execute()) {
                    if (listFailCmd == null) {
                        listFailCmd = new ArrayList<CmdBase>();
                    }
                    listFailCmd.add(cmd);
                }
            }
            // Becomes null when every command succeeded; the next addPenddingCmd recreates the
            // list.
            m_listCmd = listFailCmd;
        }
    }
}
