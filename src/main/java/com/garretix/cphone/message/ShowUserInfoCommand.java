/*
 * Command with no effect; execute returns true, so MessageManager drops it after one run.
 */
package com.garretix.cphone.message;

public class ShowUserInfoCommand extends MessageCommand {

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean execute() {
        return true;
    }
}
