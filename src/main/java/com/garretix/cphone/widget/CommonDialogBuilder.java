/*
 * Collects an icon, a title, up to two subtitles with optional styling and up to two button texts.
 * build then picks the dialog kind from the number of buttons. The builder registers itself as the
 * dialog's ViewCreatedListener, so subtitle colors and sizes, which the dialog's arguments do not
 * carry, are applied once the view exists.
 */
package com.garretix.cphone.widget;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.garretix.cphone.R;

import java.util.ArrayList;

public class CommonDialogBuilder implements CommonDialog.ViewCreatedListener, DialogClickListener {
	/**
	 * Defaults to the loading image; the static factories swap in a warning or success icon.
	 */
	int iconRes = R.drawable.green_loading;
	String title = "";
	TextSpec subtitle1Spec = null;
	TextSpec subtitle2Spec = null;
	ArrayList<String> buttonTexts = new ArrayList<>(2);
	private DialogClickListener clickListener;
	
	public static CommonDialogBuilder newWarningBuilder() {
		return new CommonDialogBuilder().setIconRes(R.drawable.dialog_warning_icon);
	}
	
	public static CommonDialogBuilder newSuccessBuilder() {
		return new CommonDialogBuilder().setIconRes(R.drawable.dialog_success_icon);
	}
	
	public CommonDialog show(FragmentManager fg) {
		CommonDialog dialog = build();
		dialog.show(fg);
		return dialog;
	}

	public CommonDialogBuilder setIconRes(int iconRes) {
		this.iconRes = iconRes;
		return this;
	}

	public CommonDialogBuilder setClickListener(DialogClickListener clickListener) {
		this.clickListener = clickListener;
		return this;
	}

	public CommonDialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}
	
	/**
	 * The first non-empty text fills subtitle 1 and each later one replaces subtitle 2, so adding
	 * a, b and c gives a and c. Empty text is ignored, and the size is in pixels.
	 */
	public CommonDialogBuilder addSubtitleStyled(String text, int color, int size) {
		if (!TextUtils.isEmpty(text)) {
			if (subtitle1Spec == null) {
				subtitle1Spec = new TextSpec(text, color, size);
			} else {
				subtitle2Spec = new TextSpec(text, color, size);
			}
		}
		return this;
	}
	
	@Override
	public void onViewCreated(CommonDialog dialog) {
		// A size of 0 or less leaves the layout's own style. This includes TextSpec's -1 default
		// from addSubtitle.
		if (subtitle1Spec != null && subtitle1Spec.textSize > 0) {
			dialog.setSubtitle1Style(subtitle1Spec.color, subtitle1Spec.textSize);
		}
		
		if (subtitle2Spec != null && subtitle2Spec.textSize > 0) {
			dialog.setSubtitle2Style(subtitle2Spec.color, subtitle2Spec.textSize);
		}
	}
	public CommonDialogBuilder addSubtitle(String text) {
		if (!TextUtils.isEmpty(text)) {
			if (subtitle1Spec == null) {
				subtitle1Spec = new TextSpec(text);
			} else {
				subtitle2Spec = new TextSpec(text);
			}
		}
		return this;
	}

	@Override
	public void onLeftClick() {

	}

	@Override
	public void onRightClick() {

	}

	public CommonDialogBuilder addButton(String text) {
		// Keeps only the first two non-empty texts; any later text is ignored.
		if (!TextUtils.isEmpty(text) && buttonTexts.size() < 2) {
			buttonTexts.add(text);
		}
		return this;
	}

	public CommonDialog build() {
		//calculate text
		String text1 = "";
		String text2 = "";
		if (subtitle1Spec != null) {
			text1 = subtitle1Spec.text;
		}

		if (subtitle2Spec != null) {
			text2 = subtitle2Spec.text;
		}

		CommonDialog dialog;
		// One button gives an alert. Two give a confirm dialog, with the first text on the left.
		// Zero give a loading dialog.
		if (buttonTexts.size() == 1) {
			//just an alert
			dialog = CommonDialog.newAlertDialog(iconRes, title, text1, text2, buttonTexts.get(0));
		} else if(buttonTexts.size() == 2) {
			//ask for user input
			dialog = CommonDialog.newConfirmDialog(iconRes, title, text1, text2, buttonTexts.get(0), buttonTexts.get(1));
		} else {
			//loading only
			dialog = CommonDialog.newLoadingDialog(iconRes, title, text1, text2);
		}
		dialog.setClickListener(clickListener);
		// The dialog keeps a reference to this builder, so the subtitle specs are still available
		// when onViewCreated runs.
		dialog.setViewCreatedListener(this);
		return dialog;
	}

	/**
	 * Text of one subtitle with an optional style. A textSize of -1 marks that no style was given.
	 */
	private static class TextSpec {
		private String text = "";
		private int color = -1;
		private int textSize = -1;

		TextSpec(String text) {
			this.text = text;
		}

		TextSpec(String text, int color, int textSize) {
			this.text = text;
			this.color = color;
			this.textSize = textSize;
		}
	}

}
