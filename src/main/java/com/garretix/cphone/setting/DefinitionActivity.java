/*
 * Screen for picking one of four definition levels, stored through AppPrefs. The four
 * DefinitionItem views act as a radio group: each forwards its click here, selectItem turns the
 * old item off and the new one on, and onStop writes the choice back.
 */
package com.garretix.cphone.setting;

import android.os.Bundle;
import android.view.View;

import com.garretix.cphone.R;
import com.garretix.cphone.core.config.AppPrefs;
import com.garretix.cphone.base.BaseActivity;

public class DefinitionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Slots in fixed order auto, low, mid, high; the slot index is also the value stored in
     * AppPrefs, 0 to 3.
     */
    private DefinitionItem[] items = new DefinitionItem[4];

    /**
     * Stays -1 until the first selectItem, so that first call has no item to turn off.
     */
    private int selectedIndex = -1;

    /**
     * Reselecting the current item does nothing. The new index is not range-checked, so callers
     * must pass 0 to 3.
     */
    private void selectItem(int i) {
        if (selectedIndex == i) {
            return;
        }
        if (selectedIndex >= 0 && selectedIndex < items.length) {
            items[selectedIndex].setSelected(false);
        }
        selectedIndex = i;
        items[selectedIndex].setSelected(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_definition);
        items[0] = (DefinitionItem) findViewById(R.id.auto);
        items[1] = (DefinitionItem) findViewById(R.id.low);
        items[2] = (DefinitionItem) findViewById(R.id.mid);
        items[3] = (DefinitionItem) findViewById(R.id.high);

        for (DefinitionItem item : items) {
            item.setEventHandler(this);
        }
        // Item 0 is selected first; a stored value of 1 to 3 then moves the selection, and any
        // other value, such as 7, leaves auto selected.
        selectItem(0);
        switch (AppPrefs.getInstance().getDefinition()) {
            case 1:
                selectItem(1);
                break;
            case 2:
                selectItem(2);
                break;
            case 3:
                selectItem(3);
                break;
            default:
                selectItem(0);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Matches the clicked view's id to its slot; a view that is not in the array changes
        // nothing.
        for (int i = 0; i < items.length; ++i) {
            if (items[i].getId() == id) {
                selectItem(i);
                break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves on every stop, so leaving the screen commits the choice; an index outside 1 to 3
        // is saved as 0.
        int d = 0;
        switch (selectedIndex) {
            case 1:
                d = 1;
                break;
            case 2:
                d = 2;
                break;
            case 3:
                d = 3;
                break;
        }
        AppPrefs.getInstance().setDefinition(d);
    }
}
