/*
 * Saves the inverse of a switch's checked state as the 4G start-warning preference, so checking
 * the switch disables the warning.
 */
package com.garretix.wechat;

import com.garretix.cphone.core.config.AppPrefs;
import com.garretix.cphone.widget.SwitchCheckListener;

final class StartWarningSwitchListener implements SwitchCheckListener {
    @Override
    public void onCheckedChanged(boolean checked) {
        AppPrefs.getInstance().setIsShowStartAppWith4GTipsWarning(!checked);
    }
}
