/*
 * Shows the update prompt and, as a DownloadListener, drives the download through UpdateManager
 * and mirrors it on screen. State moves from Init to Downloading on a click, then to
 * DownloadSucceed or DownloadFail from onFinish, and a failure can go back to Downloading through
 * retry. The single install_or_cancel button changes meaning with that state. startDownload runs
 * before updateManager.download(this) so progress callbacks already find the Downloading state. A
 * forced update offers no way out: only the single button is shown and cancel is ignored while
 * downloading.
 */
package com.garretix.cphone.message;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garretix.cphone.R;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.util.ToastUtils;
import com.garretix.util.ViewUtils;
import com.garretix.util.log.LogManager;

public class LiveUpdateDialog extends DialogFragment implements View.OnClickListener, DownloadListener {
    private ViewGroup rootView = null;

    /**
     * Only S_Downloading lets onProgress update the views; each state selects what
     * install_or_cancel does.
     */
    private enum DialogState {
        S_Init,
        S_Downloading,
        S_DownloadSucceed,
        S_DownloadFail,
    }

    private View updateFrame;
    private View descFrame;
    private View twoButtonFrame;
    private View oneButtonFrame;

    private TextView updateButton;
    private TextView cancelButton;
    private TextView installButton;

    private TextView statusText;
    private ProgressBar progressBar;

    private DialogState state = DialogState.S_Init;

    private UpdateManager updateManager = null;

    public static LiveUpdateDialog newInstance() {
        return new LiveUpdateDialog();
    }

    /**
     * Shows "下载失败" in the stress colour and relabels the button as retry; result code 104, set by
     * ApkDownloader after an MD5 mismatch, adds "(校验错误)".
     */
    private void showDownloadFailure(BaseResponse result) {
        state = DialogState.S_DownloadFail;
        installButton.setText("重试");
        statusText.setTextColor(getResources().getColor(R.color.common_stress));

        String txt = "下载失败";
        // 104: md5 verification failed
        if (result.getResultCode() == 104) {
            txt += "(校验错误)";
        }
        statusText.setText(txt);
    }

    /**
     * Must run after rootView is inflated; every click handler and state method uses these fields.
     */
    private void bindViews() {
        updateFrame = rootView.findViewById(R.id.update_frame);
        descFrame = rootView.findViewById(R.id.desc_frame);
        twoButtonFrame = rootView.findViewById(R.id.two_button_frame);
        oneButtonFrame = rootView.findViewById(R.id.one_button_frame);
        updateButton = (TextView) rootView.findViewById(R.id.update_button);
        cancelButton = (TextView) rootView.findViewById(R.id.cancel_button);
        installButton = (TextView) rootView.findViewById(R.id.install_or_cancel_button);

        statusText = (TextView) rootView.findViewById(R.id.status_text);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progres_bar);

    }

    /**
     * Swaps the description and two-button row for the progress area and single button, and resets
     * text and bar to 0.
     */
    private void startDownload() {
        state = DialogState.S_Downloading;

        descFrame.setVisibility(View.GONE);
        twoButtonFrame.setVisibility(View.GONE);

        updateFrame.setVisibility(View.VISIBLE);
        oneButtonFrame.setVisibility(View.VISIBLE);

        Resources res = getResources();

        statusText.setTextColor(res.getColor(R.color.common_text_topic));
        statusText.setText("正在下载0%");
        installButton.setText("取消");

        // Force update is not able to cancel.
        if (updateManager.isForce()) {
            installButton.setTextColor(res.getColor(R.color.common_disable));
        } else {
            installButton.setTextColor(res.getColor(R.color.common_main));
        }
        progressBar.setProgress(0);
    }

    private void onDownloadSucceed() {
        state = DialogState.S_DownloadSucceed;

        statusText.setText("下载完成,正在为您安装...");
        ToastUtils.showLongToast("下载完成,正在为您安装...");
        installButton.setTextColor(getResources().getColor(R.color.common_main));
        installButton.setText("安装");
    }

    /**
     * Any exception from showing is logged rather than thrown, and this is returned either way for
     * chaining.
     */
    public LiveUpdateDialog show(FragmentManager mgr) {
        try {
            super.show(mgr, "liveupdate");
        } catch (Exception e) {
            LogManager.printException(e);
        }
        return this;
    }

    @Override
    public void onProgress(float progress) {
        // Callbacks arrive through a Handler and may come after the dialog has left its activity;
        // they are dropped then.
        if (super.isRemoving() || super.isDetached() || !super.isAdded()) {
            return;
        }
        if (state == DialogState.S_Downloading) {
            // progress is a fraction: 0.4567 gives bar value 4567 and the text "正在下载45.67%".
            progressBar.setProgress((int) (progress * 10000));
            statusText.setText(String.format("正在下载%.2f%%", progress * 100));
        }
    }

    @Override
    public void onFinish(BaseResponse result, String path) {
        if (super.isRemoving() || super.isDetached() || !super.isAdded()) {
            return;
        }

        // On success installation starts at once; the dialog closes only if installApk reports
        // success, otherwise it stays in S_DownloadSucceed so the install button can be tried
        // again.
        if (result.isSuccess()) {
            onDownloadSucceed();
            boolean succeed = updateManager.installApk();

            if (!succeed) {
                ToastUtils.showLongToast("安装失败,请重试");
            } else {
                dismiss();
            }
        } else {
            showDownloadFailure(result);
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            LogManager.printException(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * update_button and cancel_button belong to the two-button row shown for non-forced updates;
     * install_or_cancel_button is the single button whose action depends on state.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.update_button) {
            // update
            startDownload();
            updateManager.download(this);
        } else if (id == R.id.cancel_button) {
            // cancel
            updateManager.ignoreCurrent();
            dismiss();
        } else if (id == R.id.install_or_cancel_button) {
            if (state == DialogState.S_Init) {
                // update
                startDownload();
                updateManager.download(this);
            } else if (state == DialogState.S_Downloading) {
                // cancel
                if (!updateManager.isForce()) {
                    updateManager.cancelDownload();
                    this.dismiss();
                }
            } else if (state == DialogState.S_DownloadSucceed) {
                // install
                updateManager.installApk();
            } else if (state == DialogState.S_DownloadFail) {
                // retry download
                startDownload();
                updateManager.download(this);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Uses the shared singleton, so the dialog shows whatever update info the last check
        // applied.
        updateManager = UpdateManager.getInstance();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = (ViewGroup) inflater.inflate(R.layout.dialog_live_update, container, false);

        bindViews();
        // The back key and outside touches cannot close the dialog; only the buttons do.
        setCancelable(false);

        // A forced update hides the ignore option and shows one "更新" button, which in S_Init
        // starts the download.
        if (updateManager.isForce()) {
            twoButtonFrame.setVisibility(View.GONE);
            oneButtonFrame.setVisibility(View.VISIBLE);
            installButton.setText("更新");
        }
        updateButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        installButton.setOnClickListener(this);

        ViewUtils.setText2(rootView, R.id.title, "发现新版本");
        ViewUtils.setText2(rootView, R.id.text, updateManager.getDesc());
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Keeps the current width and sets the height from the live_update_dialog_height
                // dimension.
                window.setLayout(window.getAttributes().width,
                        getContext().getResources().getDimensionPixelSize(R.dimen.live_update_dialog_height));
                window.setGravity(Gravity.CENTER);
            }
        }
    }
}
