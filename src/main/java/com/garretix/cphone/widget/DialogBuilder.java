/*
 * Collects dialog settings through chained setters and turns them into a CommonDialog whose kind
 * depends on how many buttons were added. At most two non-empty texts and two non-empty button
 * labels are kept. build passes the icon, title, texts and labels to a CommonDialog factory, then
 * hands over the drawable icon and the callback. The builder also registers itself as the
 * view-created callback, so that once the dialog's views exist, each text with a positive size
 * gets its colour and size applied.
 */
package com.garretix.cphone.widget;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.garretix.cphone.R;

import java.util.ArrayList;

public class DialogBuilder implements DialogCallback,
        CommonDialog.DialogViewCreatedCallback{
    /**
     * Resource icon used when setIcon is never called; zero means setIcon(Drawable) chose a
     * drawable instead.
     */
    int m_iconRes = R.drawable.green_loading;
    Drawable m_iconDrawable;
    String m_title = "";
    /**
     * The first added text fills m_text1 and every later one goes to m_text2.
     */
    TextInfo m_text1 = null;
    TextInfo m_text2 = null;
    /**
     * Holds at most two labels, and their count selects the dialog kind in build.
     */
    ArrayList<String> m_buttons = new ArrayList<String>(2);
    private DialogCallback m_callback;

    private static class TextInfo{
        private String text = "";
        /**
         * A value of -1 marks colour or size as not given.
         */
        private int color = -1;
        private int size = -1;

        TextInfo(String text)
        {
            this.text = text;
        }

        TextInfo(String text, int color, int size)
        {
            this.text = text;
            this.color = color;
            this.size = size;
        }


    }
    /**
     * 警告对话框
     */
    public static DialogBuilder newWarningDlg()
    {
        return new DialogBuilder().setIcon(R.drawable.dialog_warning_icon);
    }

    /**
     * 提示对话框
     */
    public static DialogBuilder newTipDlg()
    {
        return new DialogBuilder().setIcon(R.drawable.dialog_success_icon);
    }

    /**
     * 设置图标
     */
    public DialogBuilder setIcon(Drawable pIcon) {
        // Clears the resource id so the drawable, passed on in build, stands as the icon.
        m_iconRes = 0;
        m_iconDrawable = pIcon;
        return this;
    }

    public DialogBuilder setIcon(int pIcon) {
        m_iconRes = pIcon;
        return this;
    }

    public DialogBuilder setTitle(String pTitle) {
        m_title = pTitle;
        return this;
    }

    public CommonDialog build() {
        String text1 = "";
        String text2 = "";
        if (m_text1 != null) {
            text1 = m_text1.text;
        }

        if (m_text2 != null) {
            text2 = m_text2.text;
        }
        CommonDialog dlg = null;
        // One label gives an alert, two labels give a confirm dialog with the labels in the order
        // they were added, and none gives a loading dialog.
        if (m_buttons.size() == 1) {
            dlg = CommonDialog.newAlertInstance(m_iconRes,
                    m_title, text1, text2,
                    m_buttons.get(0));
        } else if (m_buttons.size() == 2) {
            dlg = CommonDialog.newConfirmInstance(m_iconRes,
                    m_title,
                    text1,
                    text2,
                    m_buttons.get(0),
                    m_buttons.get(1));
        } else {
            dlg = CommonDialog.newLoadingInstance(m_iconRes, m_title, text1, text2);
        }
        dlg.setIcon(m_iconDrawable);
        dlg.setCallback(m_callback);
        // Lets onViewCreated style the texts only after the dialog's views exist.
        dlg.setViewCreatedCallback(this);
        return dlg;
    }

    public CommonDialog show(FragmentManager pManager)
    {
        CommonDialog dialog = build();
        dialog.show(pManager);
        return dialog;
    }

    /**
     * Null or empty text is ignored, and a third call replaces the second text: adding "a", "b"
     * and "c" keeps "a" and "c".
     */
    public DialogBuilder addText(String pText) {
        if (!TextUtils.isEmpty(pText)) {
            if (m_text1 == null) {
                m_text1 = new TextInfo(pText);
            } else {
                m_text2 = new TextInfo(pText);
            }
        }
        return this;
    }

    /**
     * Uses the same slots as addText(String) and records colour and size for onViewCreated.
     */
    public DialogBuilder addText(String pText, int pColor, int pSize) {
        if (!TextUtils.isEmpty(pText)) {
            if (m_text1 == null) {
                m_text1 = new TextInfo(pText, pColor, pSize);
            } else {
                m_text2 = new TextInfo(pText, pColor, pSize);
            }
        }

        return this;
    }

    public DialogBuilder addButton(String pText) {
        if (!TextUtils.isEmpty(pText)) {
            // Labels beyond the second are dropped without notice.
            if (m_buttons.size() < 2) {
                m_buttons.add(pText);
            }
        }

        return this;
    }

    public DialogBuilder setCallback(DialogCallback pCallback) {
        m_callback = pCallback;
        return this;
    }

    @Override
    public void onPositiveButtonClick() {

    }

    @Override
    public void onNegativeButtonClick() {
    }


    @Override
    public void onViewCreated(CommonDialog pDialog) {
        // Styling needs a size above zero, so texts from addText(String), which have size -1, keep
        // the dialog's defaults.
        if(m_text1 != null && m_text1.size > 0)
        {
            pDialog.setSubTitle1Info(m_text1.color, m_text1.size);
        }

        if(m_text2 != null && m_text2.size > 0)
        {
            pDialog.setSubTitle2Info(m_text2.color, m_text2.size);
        }
    }
}
