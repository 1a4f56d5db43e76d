/*
 * Placeholder command that only logs a warning; returning true from execute lets MessageManager
 * drop it after one run.
 */
package com.garretix.cphone.message;

import com.garretix.util.log.LogManager;

public class FakeCommand extends MessageCommand {

    public FakeCommand() {
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean execute() {
        LogManager.warn(TAG, "warning!  fake cmd executing");
        return true;
    }
}
