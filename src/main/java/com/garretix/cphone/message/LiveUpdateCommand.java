/*
 * Command with no effect; execute returns true, so MessageManager discards it after one run.
 */
package com.garretix.cphone.message;

public class LiveUpdateCommand extends MessageCommand {

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean execute() {
        return true;
    }
}
