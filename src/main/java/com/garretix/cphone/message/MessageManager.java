/*
 * Eagerly created singleton queue of MessageCommand objects. addCommand appends a command.
 * removeFinished runs every queued command once and keeps only those whose execute returned false.
 */
package com.garretix.cphone.message;

import java.util.ArrayList;

public class MessageManager {

    private ArrayList<MessageCommand> messages = null;

    private static MessageManager INSTANCE = new MessageManager();

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    public void addCommand(MessageCommand msg) {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        messages.add(msg);

    }

    public void removeFinished() {
        if (messages != null) {
            ArrayList<MessageCommand> finished = null;
            for (MessageCommand command : messages) {
                boolean ok = command.execute();
                if (!ok) {
                    if (finished == null) {
                        finished = new ArrayList<>();
                    }
                    finished.add(command);
                }
            }

            // When every command has finished, the list becomes null, and addCommand recreates it
            // on the next add.
            messages = finished;
        }
    }

}
