package com.garretix.cphone.widget;

import android.content.Context;

/**
 * The play page's floating menu: PlayCtrlFloatButton under the names the play screens use. The mode
 * is the chosen definition (1 high, 2 normal, 3 low). The three menu buttons are high, normal and
 * low: in the first menu they are close, definition and task manager (onHighClick, onNormalClick,
 * onLowClick); in the definition menu they pick that definition (on...Selected).
 */
public class FloatMenuView extends PlayCtrlFloatButton {
    public FloatMenuView(Context context, int mode) {
        super(context, mode);
    }

    public void setOnClickButtonCallback(final OnClickButtonCallback callback) {
        super.setOnClickButtonCallback(callback == null ? null : new PlayCtrlFloatButton.OnClickButtonCallback() {
            @Override
            public void onClickMainBtn() {
                callback.onMainClick();
            }

            @Override
            public void onClickReturn() {
                callback.onHighClick();
            }

            @Override
            public void onClickTaskManager() {
                callback.onLowClick();
            }

            @Override
            public void onClickClarityOption() {
                callback.onNormalClick();
            }

            @Override
            public void onClickChooseClarityHigh() {
                callback.onHighSelected();
            }

            @Override
            public void onClickChooseClarityNormal() {
                callback.onNormalSelected();
            }

            @Override
            public void onClickChooseClarityLow() {
                callback.onLowSelected();
            }
        });
    }

    public void collapse() {
        hideMenu();
    }

    public void updateMenuMode(int orientation) {
        toggleScreen(orientation);
    }

    public interface OnClickButtonCallback {
        void onMainClick();

        void onHighClick();

        void onNormalClick();

        void onLowClick();

        void onHighSelected();

        void onNormalSelected();

        void onLowSelected();
    }

    /** The name GarreTix/PlayActivity uses for the same callback. */
    public interface MenuClickListener extends OnClickButtonCallback {
    }
}
