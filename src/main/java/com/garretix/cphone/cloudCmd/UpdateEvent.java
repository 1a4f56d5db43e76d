/*
 * Listener told, with an integer type code, when update information changes.
 */
package com.garretix.cphone.cloudCmd;

public interface UpdateEvent {

    void onUpdateInfoChanged(int eType);
}
