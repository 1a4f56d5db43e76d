/*
 * Shows a cloud message as a title-less dialog with an icon, title, content and one or two
 * buttons. newInstance packs the texts into the fragment arguments and shows the dialog at once.
 * onAttach copies them back into fields and onCreateView builds the view from those fields, so the
 * arguments must be set before the fragment attaches. Button clicks report to the DialogListener
 * and then dismiss the dialog.
 */
package com.garretix.cphone.message;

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
import com.garretix.util.ViewUtils;
import com.squareup.picasso.Picasso;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class MessageDialog extends DialogFragment implements View.OnClickListener {

    private ViewGroup contentView;

    /**
     * This may be null, in which case clicks only dismiss. It is set directly rather than stored
     * in the arguments, so it is not part of what the arguments carry.
     */
    private DialogListener listener;

    /**
     * Filled from the arguments in onAttach and read by buildView.
     */
    private String icon, title, content, button1, button2;

    public interface DialogListener {

        void onConfirm();

        void onCancel();
    }

    /**
     * Empty default methods let a caller override only the callback it needs.
     */
    public abstract static class DialogListenerAdapter implements DialogListener {

        @Override
        public void onConfirm() {
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Creates, configures and immediately shows the dialog, then returns it so the caller can
     * dismiss it later.
     */
    public static MessageDialog newInstance(FragmentManager manager,
                                            String icon, String title, String content,
                                            String btn1, String btn2,
                                            boolean cancelable, DialogListener listener) {

        Bundle bundle = new Bundle();
        // A null icon becomes "normal", which buildView draws with the default icon. A null btn2
        // becomes "", which selects the single-button layout.
        bundle.putString("Icon", icon != null ? icon : "normal");
        bundle.putString("Title", title);
        bundle.putString("Content", content);
        bundle.putString("Button1", btn1);
        bundle.putString("Button2", btn2 != null ? btn2 : "");

        MessageDialog dlg = new MessageDialog();
        dlg.setArguments(bundle);
        dlg.setListener(listener);
        dlg.setCancelable(cancelable);
        dlg.showDialog(manager);
        return dlg;
    }

    public MessageDialog() {
        super();
    }

    /**
     * icon must be non-null here, which newInstance guarantees for dialogs created through it.
     */
    private void buildView(LayoutInflater inflater, ViewGroup container) {
        contentView = (ViewGroup) inflater.inflate(
                R.layout.dialog_cloud_msg,
                container, false);

        ImageView iconView = (ImageView) contentView.findViewById(R.id.icon);
        // "succeed" and "warning" pick bundled drawables. An http or https URL, checked
        // case-insensitively, is loaded by Picasso, with the normal icon shown while loading and
        // on failure. Anything else shows the normal icon.
        if (icon.equals("succeed")) {
            iconView.setImageResource(R.drawable.dialog_success_icon);
        } else if (icon.equals("warning")) {
            iconView.setImageResource(R.drawable.dialog_warning_icon);
        } else {
            String uri = icon.toLowerCase();
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                // Picasso loads the original icon string rather than the lowercased copy, so the
                // URL keeps its case.
                Picasso.with(ThisApplication.getInstance())
                .load(icon)
                .placeholder(R.drawable.dialog_normal_icon)
                .error(R.drawable.dialog_normal_icon)
                .into(iconView);
            } else {
                iconView.setImageResource(R.drawable.dialog_normal_icon);
            }
        }


        ViewUtils.setText2(contentView, R.id.title, title);
        ViewUtils.setText2(contentView, R.id.content, content);


        // An empty or null second label shows only the large button and hides the two-button
        // frame. Otherwise the large button is hidden, and both small buttons get their labels and
        // this click listener.
        if (TextUtils.isEmpty(button2)) {
            TextView button = (TextView) contentView.findViewById(R.id.button_large);
            button.setVisibility(View.VISIBLE);
            button.setText(button1);
            button.setOnClickListener(this);
            contentView.findViewById(R.id.double_button_frame).setVisibility(View.GONE);
        }
        else {
            contentView.findViewById(R.id.button_large).setVisibility(View.GONE);
            contentView.findViewById(R.id.double_button_frame).setVisibility(View.VISIBLE);

            TextView button1View = (TextView) contentView.findViewById(R.id.button_small_1);
            button1View.setText(button1);
            button1View.setOnClickListener(this);

            TextView button2View = (TextView) contentView.findViewById(R.id.button_small_2);
            button2View.setText(button2);
            button2View.setOnClickListener(this);
        }
    }

    private void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when the manager is already destroyed. Any exception from show is discarded, so
     * a call at a bad moment just leaves the dialog unshown.
     */
    public void showDialog(FragmentManager manager) {
        try {
            if (!manager.isDestroyed()) {
                super.show(manager, "StartupMsg");
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void dismiss() {
        // Exceptions from the superclass dismiss are discarded, so a click handler calling dismiss
        // never propagates one.
        try {
            super.dismiss();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // getArguments() is non-null only when the dialog came from newInstance or a caller set
        // arguments itself.
        Bundle bundle = getArguments();
        icon = bundle.getString("Icon");
        title = bundle.getString("Title");
        content = bundle.getString("Content");
        button1 = bundle.getString("Button1");
        button2 = bundle.getString("Button2");
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // The large button and the first small button both confirm, and only the second small
        // button cancels. The listener runs before dismiss.
        if (id == R.id.button_large || id == R.id.button_small_1) {

            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        }
        else if (id == R.id.button_small_2) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // 这两句话，可以去头去尾
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Removing the title bar and setting a fully transparent background let the inflated
        // layout supply the dialog's whole look.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        buildView(inflater, container);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
