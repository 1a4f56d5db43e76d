/*
 * Shows an update prompt built from the shared UpdateManager's description and drives the APK
 * download and install from its buttons. A Status field tracks the stage, and clicks on the single
 * bottom button branch on it to start, cancel, install or retry. The dialog passes itself as the
 * PackDownloadEvent to UpdateManager.downloadApk, so onProgress and onComplete update the progress
 * bar, status text and button as the download moves on. In force-update mode only the single
 * button is shown, and it can't cancel a running download.
 */
package com.garretix.cphone.cloudCmd;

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
import com.garretix.cphone.core.typedef.Result;
import com.garretix.sak.ToastUtil;
import com.garretix.sak.UIUtil;
import com.garretix.corassist.Utils.klog.KLog;

public class LiveUpdateDialog extends DialogFragment implements View.OnClickListener,PackDownloadEvent {
    public static final String CmdName = "LiveUpdate";
    /**
     * Download stage as the dialog sees it. onClick branches on it for the single button, and
     * onProgress draws only while it is S_Downloading.
     */
    private enum Status{
        S_Init,
        S_Downloading,
        S_DownloadSucceed,
        S_DownloadFail,
    }

    private View m_updateFrame,m_descFrame,m_twoButtonFrame,m_oneButtonFrame;
    private ProgressBar m_downloadProgressBar;
    private TextView m_statusTextView;
    private TextView m_updateButton,m_cancelButton,m_installOrCancelButton;

    private ViewGroup m_rootView = null;

    private Status m_status = Status.S_Init;

    private UpdateManager m_updateManager = null;




    public static LiveUpdateDialog build(){
        LiveUpdateDialog dialog = new LiveUpdateDialog();
        return dialog;
    }


    /**
     * Any exception from showing the fragment is logged and swallowed, so callers still get this
     * instance back for chaining.
     */
    public LiveUpdateDialog show(FragmentManager fm){
        try {
            super.show(fm,"liveupdate");
        }catch (Exception e){
            KLog.e(e);
        }
        return this;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initView() {
        m_updateFrame = m_rootView.findViewById(R.id.update_frame);
        m_descFrame = m_rootView.findViewById(R.id.desc_frame);
        m_twoButtonFrame = m_rootView.findViewById(R.id.two_button_frame);
        m_oneButtonFrame = m_rootView.findViewById(R.id.one_button_frame);

        m_updateButton = m_rootView.findViewById(R.id.update_button);
        m_cancelButton = m_rootView.findViewById(R.id.cancel_button);
        m_installOrCancelButton = m_rootView.findViewById(R.id.install_or_cancel_button);

        m_statusTextView = m_rootView.findViewById(R.id.status_text);

        m_downloadProgressBar = m_rootView.findViewById(R.id.progres_bar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The same UpdateManager instance does the download, install and discard, and supplies the
        // description and force flag shown here.
        m_updateManager = UpdateManager.getInstance();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));




        m_rootView = (ViewGroup) inflater.inflate(R.layout.dialog_live_update,container,false);

        initView();

        // Back presses and outside taps don't close the dialog, so it closes only through the
        // button paths.
        setCancelable(false);

        // A forced update offers no cancel: the two-button row is swapped for the single button,
        // which starts the download while still in S_Init.
        if(m_updateManager.isForceUpdate()){
            m_twoButtonFrame.setVisibility(View.GONE);
            m_oneButtonFrame.setVisibility(View.VISIBLE);
            m_installOrCancelButton.setText("更新");
        }


        m_updateButton.setOnClickListener(this);
        m_cancelButton.setOnClickListener(this);
        m_installOrCancelButton.setOnClickListener(this);


        UIUtil.setText(m_rootView,R.id.title,"发现新版本");
        UIUtil.setText(m_rootView,R.id.text,m_updateManager.getUpdateDesc());


        return m_rootView;
    }

    @Override
    public void onClick(View target) {
        int id = target.getId();
        if (id == R.id.update_button) {
            switch2Downloading();
            // The dialog registers itself as the listener, so progress and the result come back
            // through onProgress and onComplete.
            m_updateManager.downloadApk(this);
        } else if (id == R.id.cancel_button) {
            m_updateManager.discard();

            dismiss();
        }else if(id == R.id.install_or_cancel_button) {
            if (m_status == Status.S_Init) {
                switch2Downloading();
                m_updateManager.downloadApk(this);

            } else if (m_status == Status.S_Downloading) {
                // In force mode a running download can't be canceled, so the click is ignored.
                // switch2Downloading greys the button to match.
                if (!m_updateManager.isForceUpdate()) {
                    m_updateManager.cancelDownload();
                    dismiss();
                }
            } else if (m_status == Status.S_DownloadSucceed) {
                m_updateManager.install();
            } else if (m_status == Status.S_DownloadFail) {
                switch2Downloading();
                m_updateManager.downloadApk(this);
            }
        }
    }

    /**
     * Switches to the progress layout and resets the text and bar to zero. A retry from
     * S_DownloadFail therefore starts from a clean view.
     */
    private void switch2Downloading(){
        m_status = Status.S_Downloading;
        m_descFrame.setVisibility(View.GONE);
        m_twoButtonFrame.setVisibility(View.GONE);

        m_updateFrame.setVisibility(View.VISIBLE);
        m_oneButtonFrame.setVisibility(View.VISIBLE);

        {
            Resources res = getResources();
            m_statusTextView.setTextColor(res.getColor(R.color.common_text_topic));
            m_statusTextView.setText("正在下载0%");
            m_installOrCancelButton.setText("取消");
            if(m_updateManager.isForceUpdate()){
                m_installOrCancelButton.setTextColor(res.getColor(R.color.common_disable));
            }else{
                m_installOrCancelButton.setTextColor(res.getColor(R.color.common_main));
            }

            m_downloadProgressBar.setProgress(0);
        }


    }

    private void switch2DownloadSucceed(){
        m_status = Status.S_DownloadSucceed;

        String msg = "下载完成,正在为您安装...";
        m_statusTextView.setText(msg);
        ToastUtil.showLong(msg);

        m_installOrCancelButton.setTextColor(getResources().getColor(R.color.common_main));
        m_installOrCancelButton.setText("安装");

    }

    /**
     * The single button now acts as a retry, which onClick maps back to switch2Downloading and a
     * new downloadApk call.
     */
    private void switch2DownloadFail(Result result){
        m_status = Status.S_DownloadFail;
        m_installOrCancelButton.setText("重试");

        m_statusTextView.setTextColor(getResources().getColor(R.color.common_stress));
        String msgFail = "下载失败";
        // 104: checksum verification failed
        if(result.getRes() == 104){
            msgFail = msgFail + "(校验错误)";
        }

        m_statusTextView.setText(msgFail);
    }

    @Override
    public void onComplete(Result result, String strPath) {
        // Callbacks are posted to the main thread and may arrive after the fragment is detached.
        // Touching views or getResources() then would fail, so the callback is dropped.
        if(super.isRemoving() || super.isDetached() || super.isAdded() == false){
            return;
        }

        if(result.isSucceed()){

            switch2DownloadSucceed();

            // Installs straight away. If install() returns false, the dialog stays in
            // S_DownloadSucceed, and the button then lets the user try the install again.
            boolean bFlag = m_updateManager.install();
            if(bFlag == false){
                ToastUtil.showLong("安装失败,请重试");
            }else{
                dismiss();
            }
        }else{
            switch2DownloadFail(result);
        }

    }

    @Override
    public void onProgress(float fProgress) {
        if(super.isRemoving() || super.isDetached() || super.isAdded() == false){
            return;
        }

        // PackDownloader posts a final progress of 1 just before onComplete, so the status is
        // still S_Downloading and 100% is shown. Progress after any state change is ignored.
        if(m_status != Status.S_Downloading){
            return;
        }

        // The fraction is scaled by 10000. For example, 0.4567 becomes 4567 on the bar, and the
        // text shows 45.67%.
        m_downloadProgressBar.setProgress((int)(10000*fProgress));

        m_statusTextView.setText(String.format("正在下载%.2f%%",100*fProgress));
    }

    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Keeps the current width, sets the height from a dimen resource and centers the
                // dialog. This runs after the dialog's window exists.
                window.setLayout(
                        window.getAttributes().width,
                        (int)getContext().getResources().getDimensionPixelSize(R.dimen.live_update_dialog_height)
                );
                window.setGravity(Gravity.CENTER);
            }
        }
    }


    @Override
    public void dismiss() {
        // Logged and swallowed like show(), because dismiss is also reached from download
        // callbacks.
        try {
            super.dismiss();
        }catch (Exception e){
            KLog.e(e);
        }
    }
}
