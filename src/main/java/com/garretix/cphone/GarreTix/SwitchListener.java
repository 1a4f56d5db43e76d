/*
 * Stores the inverse of a switch's checked state as the preference for the 4G start warning, so
 * checking the switch turns the warning off.
 */
package com.garretix.cphone.GarreTix;

import com.garretix.cphone.core.config.AppPrefs;
import com.garretix.cphone.widget.SwitchCheckListener;

final class SwitchListener implements SwitchCheckListener {
    @Override
    public void onCheckedChanged(boolean check) {
        AppPrefs.getInstance().setIsShowStartAppWith4GTipsWarning(!check);
    }
}
