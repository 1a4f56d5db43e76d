/*
 * Builds the command object for a MessageInfo by matching its cmd string exactly. Null info yields
 * a FakeCommand with no info attached, and an unrecognised cmd yields a FakeCommand that still
 * carries the info.
 */
package com.garretix.cphone.message;

public class CommandFactory {

    public static MessageCommand create(MessageInfo info) {
        if (info == null) {
            return new FakeCommand();
        }
        else {
            final String cmd = info.getCmd();
            MessageCommand command;

            // cmd must be non-null here, or equals throws NullPointerException.
            if (cmd.equals("Cmd_ShowMsg")) {
                command = new ShowMsgCommand();
            }
            else if (cmd.equals("Cmd_ShowUserInfo")) {
                command = new ShowUserInfoCommand();
            }
            else if (cmd.equals("Cmd_LiveUpdate")) {
                command = new LiveUpdateCommand();
            }
            else {	/// 把无效指令，弄成假的
                command = new FakeCommand();
            }

            return command.withInfo(info);
        }
    }
}
