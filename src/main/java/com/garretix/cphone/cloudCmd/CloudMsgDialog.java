/*
 * A dialog fragment that shows an icon, a title, content text and one or two buttons. The static
 * show packs the texts into the argument Bundle, attaches the handler and cancelable flag, and
 * shows the dialog. onAttach reads the texts back. onCreateView removes the window title and
 * background, then calls init to inflate and bind the layout. onClick reports the pressed button
 * to the handler and dismisses.
 */
package com.garretix.cphone.cloudCmd;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.cphone.R;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.sak.UIUtil;
import com.squareup.picasso.Picasso;

public class CloudMsgDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Bundle keys written by show and read back by onAttach.
     */
    static final String Param_Icon = "Icon";
    static final String Param_Title = "Title";
    static final String Param_Content = "Content";
    static final String Param_Button1 = "Button1";
    static final String Param_Button2 = "Button2";

    static final String Icon_Normal = "normal";
    static final String Icon_Succeed = "succeed";
    static final String Icon_Warning = "warning";

    /**
     * Callbacks for the two buttons. CloudMsgDialogEventImpl supplies empty defaults, so a caller
     * overrides only what it needs.
     */
    public interface CloudMsgDialogEvent {
        void onPositiveButtonClick();
        void onNegativeButtonClick();
    }

    public static abstract class CloudMsgDialogEventImpl implements CloudMsgDialogEvent {
         public void onPositiveButtonClick() {}
         public void onNegativeButtonClick() {}
    }

    private String m_icon;
    private String m_title;
    private String m_content;
    private String m_button1;
    private String m_button2;

    private ViewGroup m_rootView;
    /**
     * Set only through the static show and not kept in the arguments, which is why onClick checks
     * it for null.
     */
    private CloudMsgDialogEvent m_eventHandler;

    private void setEventHandler(CloudMsgDialogEvent eventHandler) {
        this.m_eventHandler = eventHandler;
    }

    public static CloudMsgDialog show(final android.support.v4.app.FragmentManager fragmentManager, String icon, String title, String content, String button1, String button2, boolean cancelable, CloudMsgDialogEvent eventHandler) {
        // A null icon becomes "normal" so init never calls equals on null. A null second button
        // becomes empty, which selects the single-button layout.
        if (icon == null) {
            icon = Icon_Normal;
        }

        if (button2 == null) {
            button2 = "";
        }
        Bundle bundle = new Bundle();
        bundle.putString(Param_Icon, icon);
        bundle.putString(Param_Title, title);
        bundle.putString(Param_Content, content);
        bundle.putString(Param_Button1, button1);
        bundle.putString(Param_Button2, button2);

        CloudMsgDialog dialog = new CloudMsgDialog();
        dialog.setArguments(bundle);
        dialog.setEventHandler(eventHandler);
        dialog.setCancelable(cancelable);
        dialog.show(fragmentManager);
        return dialog;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Requires a dialog created by the static show, since these fields come only from its
        // Bundle.
        Bundle bundle = getArguments();
        m_icon = bundle.getString(Param_Icon);
        m_title = bundle.getString(Param_Title);
        m_content = bundle.getString(Param_Content);
        m_button1 = bundle.getString(Param_Button1);
        m_button2 = bundle.getString(Param_Button2);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Remove dialog's title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        init(inflater, container);
        return m_rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void show(final android.support.v4.app.FragmentManager fm) {
        try {
            // Shows under the tag "StartupMsg" unless the manager is already destroyed. Any
            // exception thrown by showing, such as one after the host saved its state, is
            // swallowed and the dialog simply does not appear.
            if (!fm.isDestroyed()) {
                super.show(fm, "StartupMsg");
            }
        } catch (Exception ignored) {
        }
    }

    private void init(LayoutInflater inflater, ViewGroup container) {
        m_rootView = (ViewGroup) inflater.inflate(R.layout.dialog_cloud_msg, container, false);

        ImageView iconView = (ImageView)m_rootView.findViewById(R.id.icon);
        if (m_icon.equals(Icon_Succeed)) {
            iconView.setImageResource(R.drawable.dialog_success_icon);
        } else if (m_icon.equals(Icon_Warning)) {
            iconView.setImageResource(R.drawable.dialog_warning_icon);
        } else {
            String icon = m_icon.toLowerCase();
            if (icon.startsWith("http://") || icon.startsWith("https://")) {
                // The original string, not the lower-cased copy, is loaded. The normal icon shows
                // while loading and if loading fails.
                Picasso.with(ThisApplication.getInstance()).load(m_icon).placeholder(R.drawable.dialog_normal_icon).error(R.drawable.dialog_normal_icon).into(iconView);
            } else {
                iconView.setImageResource(R.drawable.dialog_normal_icon);
            }
        }

        UIUtil.setText(m_rootView, R.id.title, m_title);
        UIUtil.setText(m_rootView, R.id.content, m_content);
        // An empty second label shows the large button alone as the positive action. Otherwise the
        // two small buttons show, the first positive and the second negative.
        if (TextUtils.isEmpty(m_button2)) {
            TextView button = (TextView)m_rootView.findViewById(R.id.button_large);
            button.setVisibility(View.VISIBLE);
            button.setText(m_button1);
            button.setOnClickListener(this);
            m_rootView.findViewById(R.id.double_button_frame).setVisibility(View.GONE);
        } else {
            m_rootView.findViewById(R.id.button_large).setVisibility(View.GONE);
            m_rootView.findViewById(R.id.double_button_frame).setVisibility(View.VISIBLE);
            TextView button1 = (TextView)m_rootView.findViewById(R.id.button_small_1);
            button1.setText(m_button1);
            button1.setOnClickListener(this);
            TextView button2 = (TextView)m_rootView.findViewById(R.id.button_small_2);
            button2.setText(m_button2);
            button2.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // The large button and the first small button both report a positive click. In every case
        // the dialog is dismissed after the handler runs.
        switch(view.getId()) {
            case R.id.button_large:
            case R.id.button_small_1:
                if (m_eventHandler != null) {
                    m_eventHandler.onPositiveButtonClick();
                }
                dismiss();
                break;

            case R.id.button_small_2:
                if (m_eventHandler != null) {
                    m_eventHandler.onNegativeButtonClick();
                }
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        // Exceptions thrown while dismissing are ignored, as in the guarded show.
        try {
            super.dismiss();
        } catch (Exception ignored) {
        }
    }
}
