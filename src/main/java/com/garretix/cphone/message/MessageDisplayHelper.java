/*
 * Shows a MessageInfo in a non-cancelable MessageDialog and wires its buttons to navigation: open
 * the detail URL page, or optionally go to the desktop screen. The DismissListener, if one is
 * given, is called after either button is handled.
 */
package com.garretix.cphone.message;

import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.base.CloudMsgActivity;
import com.garretix.cphone.desktop.DesktopActivity;

public class MessageDisplayHelper {

    /**
     * Called after a dialog button has been handled.
     */
    public interface DismissListener {
        void onDismiss();
    }


    public static void show(final MessageInfo info, final BaseActivity activity,
                            final boolean startDesktop, final DismissListener listener) {

        // Both labels passed below are empty, so by MessageDialogBuilder.setButton both land in
        // button1. The dialog then has a single large button, which triggers onConfirm.
        String btn2 = "";
        if (info.hasDetailUrl()) {
            btn2 = "";
        }

        MessageDialogBuilder.create()
                .setCancelable(false)
                .setIcon(info.getIcon())
                .setTitle(info.getTitle())
                .setContent(info.getContent())
                .setButton(btn2)
                .setButton("")
                .setListener(new MessageDialog.DialogListenerAdapter() {
                    @Override
                    public void onConfirm() {
                        // With a detail URL, the page is opened and startDesktop is passed on to
                        // it. Without one, the desktop starts only when asked for and not already
                        // current.
                        if (info.hasDetailUrl()) {
                            CloudMsgActivity.launch(activity, info.getDetailUrl(), startDesktop);
                        } else {
                            if (startDesktop && !(activity instanceof DesktopActivity)) {
                                DesktopActivity.start2(activity);
                            }
                        }

                        if (listener != null) listener.onDismiss();
                    }

                    @Override
                    public void onCancel() {
                        // Cancel goes to the desktop only when a detail URL exists, startDesktop
                        // is set and the desktop is not already current.
                        if (info.hasDetailUrl() && startDesktop && !(activity instanceof DesktopActivity)) {
                            DesktopActivity.start2(activity);
                        }
                        if (listener != null) listener.onDismiss();
                    }

                })
                .show(activity.getSupportFragmentManager());

    }

}
