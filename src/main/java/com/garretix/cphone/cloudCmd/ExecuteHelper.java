/*
 * Opens a non-cancelable dialog for a CmdInfo and routes its buttons. With a detail URL, the first
 * button carries a detail label that opens CloudMsgActivity on the URL, and the second only
 * closes. Without a URL the detail label is empty, so addButton puts the fixed closing label in
 * the first slot and it becomes the single positive button. Either button then calls the listener,
 * if one was given.
 */
package com.garretix.cphone.cloudCmd;

import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.base.CloudMsgActivity;
import com.garretix.cphone.desktop.DesktopActivity;

public class ExecuteHelper {

    public static void showCmdInfoDialog(final CmdInfo cmdInfo, final BaseActivity owner, final boolean showDesktopOnFinish, final OnDismisListener listener) {
        final String detailText = !cmdInfo.hasDetailUrl() ? "" : "查看详情";
        CloudMsgDialogBuilder.newBuilder()
                .setCancelable(false)
                .setIcon(cmdInfo.getIcon())
                .setTitle(cmdInfo.getTitle())
                .setContent(cmdInfo.getContent())
                .addButton(detailText)
                .addButton("知道了")
                .setEventHandler(new CloudMsgDialog.CloudMsgDialogEventImpl(){
                    @Override
                    public void onPositiveButtonClick() {
                        if (cmdInfo.hasDetailUrl()) {
                            CloudMsgActivity.start(owner, cmdInfo.getDetailUrl(), showDesktopOnFinish);
                        } else if (showDesktopOnFinish && !(owner instanceof DesktopActivity)) {
                            DesktopActivity.start(owner);
                        }
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }

                    @Override
                    public void onNegativeButtonClick() {
                        if (cmdInfo.hasDetailUrl()) {
                            if (showDesktopOnFinish && !(owner instanceof DesktopActivity)) {
                                DesktopActivity.start(owner);
                            }
                        }
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                }).show(owner.getSupportFragmentManager());
    }

    public interface OnDismisListener {
        void onDismiss();
    }
}
