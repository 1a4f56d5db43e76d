/*
 * Shows one dialog fragment in one of several layouts, chosen by a type byte. The static factories
 * pack the type, texts and logo resource into the arguments bundle. onAttach copies them back into
 * fields through readArguments, and onCreateView then inflates and fills the matching layout. A
 * button click dismisses the dialog and then reports to a DialogClickListener. A
 * ViewCreatedListener is called once the view exists, so callers can restyle it through the
 * subtitle style setters, which work on rootView and need onCreateView to have run.
 */
package com.garretix.cphone.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.cphone.R;
import com.garretix.util.ViewUtils;
import com.garretix.util.log.LogManager;

public class CommonDialog extends DialogFragment {
	private final static String BUNDLE_TYPE_TITLE = "BUNDLE_TYPE_TITLE";
	private final static String BUNDLE_TYPE_SUBTITLE1 = "BUNDLE_TYPE_SUBTITLE1";
	private final static String BUNDLE_TYPE_SUBTITLE2 = "BUNDLE_TYPE_SUBTITLE2";
	
	private final static String BUNDLE_TYPE_DIALOG = "BUNDLE_TYPE_DIALOG";
	private final static String BUNDLE_TYPE_LEFT_TEXT = "BUNDLE_TYPE_LEFT_TEXT";
	private final static String BUNDLE_TYPE_RIGHT_TEXT = "BUNDLE_TYPE_RIGHT_TEXT";
	private final static String BUNDLE_TYPE_CONFIRM_TEXT = "BUNDLE_TYPE_CONFIRM_TEXT";
	private final static String BUNDLE_TYPE_LOGO = "BUNDLE_TYPE_LOGO";
	private final static String BUNDLE_TYPE_SWITCH_TIPS = "BUNDLE_TYPE_SWITCH_TIPS";
	
	/**
	 * Dialog kinds stored under BUNDLE_TYPE_DIALOG and switched on in readArguments and
	 * onCreateView. Any other value, including the 0 default, reads only the shared fields and
	 * makes onCreateView return a null view.
	 */
	private final static byte TYPE_DIALOG_CONFIRM = 0x01;
	private final static byte TYPE_DIALOG_ALERT = 0x02;
	private final static byte TYPE_DIALOG_LOADING = 0x03;
	private final static byte TYPE_DIALOG_SWITCH = 0x04;
	
	private DialogClickListener clickListener;
	private String title;
	private String subtitle1;
	private String subtitle2;
	private String switchTips;//switch 开关的文本提示
	
	/**
	 * Filled by readArguments and used by onCreateView to pick which create method builds the
	 * layout.
	 */
	private byte dialogType;
	// 左边destructive文本
	private String leftText;
	// 右边default文本
	private String rightText;
	
	private String confirmText;
	
	/**
	 * Drawable resource for the icon. A value of 0 or below leaves the layout's own image, and a
	 * non-null icon takes precedence over it.
	 */
	@DrawableRes
	private int logoRes;

	/**
	 * Called at the end of onCreateView after rootView is set, so it may use the subtitle style
	 * setters.
	 */
	private ViewCreatedListener viewCreatedListener = null;
	private SwitchCheckListener switchListener = null;
	/**
	 * Root of the most recently inflated layout. The subtitle style setters look up views in it,
	 * so they fail with a null pointer if called before onCreateView.
	 */
	private View rootView;
	/**
	 * When set, cancelling the dialog (back key or outside tap) reports a right click, the negative
	 * answer.
	 */
	private boolean callbackOnCancel = false;
	/**
	 * Set through setIcon before the view is built, and when non-null it replaces logoRes in every
	 * layout. Unlike the arguments, it is held only in this instance.
	 */
	private Drawable icon = null;

	/**
	 * Builds a loading dialog with no buttons. onCreateView makes it non-cancelable and starts the
	 * icon if it is an animation.
	 */
	public static CommonDialog newLoadingDialog(@DrawableRes int iconRes,
												@NonNull String title,
												@NonNull String subtitle1,
												@NonNull String subtitle2) {
		Bundle args = new Bundle();
		args.putByte(BUNDLE_TYPE_DIALOG, TYPE_DIALOG_LOADING);
		args.putString(BUNDLE_TYPE_TITLE, title);
		args.putString(BUNDLE_TYPE_SUBTITLE1, subtitle1);
		args.putString(BUNDLE_TYPE_SUBTITLE2, subtitle2);
		args.putInt(BUNDLE_TYPE_LOGO, iconRes);
		
		CommonDialog dialog = new CommonDialog();
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * Builds a dialog with one button that shows confirmText. That button reports through
	 * onLeftClick.
	 */
	public static CommonDialog newAlertDialog(@DrawableRes int iconRes,
												@NonNull String title,
												@NonNull String subtitle1,
												@NonNull String subtitle2,
												@NonNull String confirmText) {
		Bundle args = new Bundle();
		args.putByte(BUNDLE_TYPE_DIALOG, TYPE_DIALOG_ALERT);
		args.putString(BUNDLE_TYPE_TITLE, title);
		args.putString(BUNDLE_TYPE_SUBTITLE1, subtitle1);
		args.putString(BUNDLE_TYPE_SUBTITLE2, subtitle2);
		args.putString(BUNDLE_TYPE_CONFIRM_TEXT, confirmText);
		args.putInt(BUNDLE_TYPE_LOGO, iconRes);
		
		CommonDialog dialog = new CommonDialog();
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Builds a two-button dialog. leftText goes to btn_left, which reports onLeftClick, and
	 * rightText goes to btn_right, which reports onRightClick.
	 */
	public static CommonDialog newConfirmDialog(@DrawableRes int iconRes,
												@NonNull String title,
												@NonNull String subtitle1,
												@NonNull String subtitle2,
												@NonNull String leftText,
												@NonNull String rightText) {
		Bundle args = new Bundle();
		args.putByte(BUNDLE_TYPE_DIALOG, TYPE_DIALOG_CONFIRM);
		args.putString(BUNDLE_TYPE_TITLE, title);
		args.putString(BUNDLE_TYPE_SUBTITLE1, subtitle1);
		args.putString(BUNDLE_TYPE_SUBTITLE2, subtitle2);
		args.putString(BUNDLE_TYPE_LEFT_TEXT, leftText);
		args.putString(BUNDLE_TYPE_RIGHT_TEXT, rightText);
		args.putInt(BUNDLE_TYPE_LOGO, iconRes);
		
		CommonDialog dialog = new CommonDialog();
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * Copies the arguments bundle into fields, so arguments must be set, as the factories do.
	 * Missing keys fall back to empty strings or 0. Running it more than once just rewrites the
	 * same values.
	 */
	private void readArguments() {
		dialogType = getArguments().getByte(BUNDLE_TYPE_DIALOG, (byte) 0);
		title = getArguments().getString(BUNDLE_TYPE_TITLE, "");
		subtitle1 = getArguments().getString(BUNDLE_TYPE_SUBTITLE1, "");
		subtitle2 = getArguments().getString(BUNDLE_TYPE_SUBTITLE2, "");
		logoRes = getArguments().getInt(BUNDLE_TYPE_LOGO, 0);
		
		// Button texts are read only for the types that show them, so they stay null for a loading
		// dialog.
		switch (dialogType) {
		case TYPE_DIALOG_LOADING:
			break;
		case TYPE_DIALOG_CONFIRM:
			leftText = getArguments().getString(BUNDLE_TYPE_LEFT_TEXT, "");
			rightText = getArguments().getString(BUNDLE_TYPE_RIGHT_TEXT, "");
			break;
		case TYPE_DIALOG_ALERT:
			confirmText = getArguments().getString(BUNDLE_TYPE_CONFIRM_TEXT, "");
			break;
		case TYPE_DIALOG_SWITCH:
			leftText = getArguments().getString(BUNDLE_TYPE_LEFT_TEXT, "");
			rightText = getArguments().getString(BUNDLE_TYPE_RIGHT_TEXT, "");
			switchTips = getArguments().getString(BUNDLE_TYPE_SWITCH_TIPS, "");
			break;
		
		default:
			break;
		}
	}
	
	private View createConfirmSwitchView(@NonNull LayoutInflater inflater,
										 @Nullable ViewGroup container) {
		rootView = inflater.inflate(R.layout.dialog_confirm_with_switch, container, false);
		
		// 图片
		ImageView iconIv = (ImageView) rootView.findViewById(R.id.iv_icon);

		if (icon != null) {
			ViewUtils.setImageDrawable2((ViewGroup) rootView, R.id.iv_icon, icon);
		} else if (logoRes > 0) {
			iconIv.setImageResource(logoRes);
		}

		// 标题
		TextView titleTv = (TextView) rootView.findViewById(R.id.tv_title);
		titleTv.setText(title);
		
		// 子标题第一行
		TextView subtitleTv1 = (TextView) rootView.findViewById(R.id.tv_subtitle1);
		if (TextUtils.isEmpty(subtitle1)) {
			subtitleTv1.setVisibility(View.GONE);
		} else {
			subtitleTv1.setText(subtitle1);
			subtitleTv1.setVisibility(View.VISIBLE);
		}
		
		// 子标题第二行
		TextView subtitleTv2 = (TextView) rootView.findViewById(R.id.tv_subtitle2);
		if (TextUtils.isEmpty(subtitle2)) {
			subtitleTv2.setVisibility(View.GONE);
		} else {
			subtitleTv2.setVisibility(View.VISIBLE);
			subtitleTv2.setText(subtitle2);
		}

		// switch开关的提示语
		QcCheckBox qcCheckBox = (QcCheckBox)rootView.findViewById(R.id.switcher);
		qcCheckBox.setText(switchTips);
		
		// 左边按钮
		TextView destructive = (TextView) rootView.findViewById(R.id.btn_left);
		destructive.setText(leftText);
		destructive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				if (clickListener != null) {
					clickListener.onLeftClick();
				}
			}
		});
		
		// 右边按钮
		TextView defaults = (TextView) rootView.findViewById(R.id.btn_right);
		defaults.setText(rightText);
		defaults.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				if (clickListener != null) {
					clickListener.onRightClick();
				}
			}
		});

		// switch开关改变事件
		((QcCheckBox)rootView.findViewById(R.id.switcher)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(null != switchListener){
					switchListener.onCheckedChanged(isChecked);
				}
			}
		});
		
		return rootView;
	}

	private View createConfirmView(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container) {
		rootView = inflater.inflate(R.layout.dialog_confirm, container, false);

		// 图片
		ImageView iconIv = (ImageView) rootView.findViewById(R.id.iv_icon);

		// A drawable from setIcon wins over logoRes; with neither, the layout's default image
		// stays.
		if (icon != null) {
			ViewUtils.setImageDrawable2((ViewGroup) rootView, R.id.iv_icon, icon);
		} else if (logoRes > 0) {
			iconIv.setImageResource(logoRes);
		}

		// 标题
		TextView titleTv = (TextView) rootView.findViewById(R.id.tv_title);
		titleTv.setText(title);
		
		// 子标题第一行
		TextView subtitleTv1 = (TextView) rootView.findViewById(R.id.tv_subtitle1);
		// An empty subtitle is made INVISIBLE, so it keeps its space in the layout rather than
		// collapsing.
		if (TextUtils.isEmpty(subtitle1)) {
			subtitleTv1.setVisibility(View.INVISIBLE);
		} else {
			subtitleTv1.setText(subtitle1);
			subtitleTv1.setVisibility(View.VISIBLE);
		}
		
		// 子标题第二行
		TextView subtitleTv2 = (TextView) rootView.findViewById(R.id.tv_subtitle2);
		if (TextUtils.isEmpty(subtitle2)) {
			subtitleTv2.setVisibility(View.INVISIBLE);
		} else {
			subtitleTv2.setVisibility(View.VISIBLE);
			subtitleTv2.setText(subtitle2);
		}
		
		// 左边按钮
		TextView destructive = (TextView) rootView.findViewById(R.id.btn_left);
		destructive.setText(leftText);
		destructive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissal is requested before the listener runs, so with a null listener the
				// click still closes the dialog.
				dismiss();
				if (clickListener != null) {
					clickListener.onLeftClick();
				}
			}
		});
		
		// 右边按钮
		TextView defaults = (TextView) rootView.findViewById(R.id.btn_right);
		defaults.setText(rightText);
		defaults.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				if (clickListener != null) {
					clickListener.onRightClick();
				}
			}
		});
	
		return rootView;
	}
	
	private View createAlertView(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container) {
		rootView = inflater.inflate(R.layout.dialog_alert, container, false);

		// 图片
		ImageView iconIv = (ImageView) rootView.findViewById(R.id.iv_icon);

		if (icon != null) {
			ViewUtils.setImageDrawable2((ViewGroup) rootView, R.id.iv_icon, icon);
		} else if (logoRes > 0) {
			iconIv.setImageResource(logoRes);
		}

		// 标题
		TextView titleTv = (TextView) rootView.findViewById(R.id.tv_title);
		titleTv.setText(title);
		
		// 子标题第一行
		TextView subtitleTv1 = (TextView) rootView.findViewById(R.id.tv_subtitle1);
		if (TextUtils.isEmpty(subtitle1)) {
			subtitleTv1.setVisibility(View.INVISIBLE);
		} else {
			subtitleTv1.setText(subtitle1);
			subtitleTv1.setVisibility(View.VISIBLE);
		}
		
		// 子标题第二行
		TextView subtitleTv2 = (TextView) rootView.findViewById(R.id.tv_subtitle2);
		if (TextUtils.isEmpty(subtitle2)) {
			subtitleTv2.setVisibility(View.INVISIBLE);
		} else {
			subtitleTv2.setText(subtitle2);
		}
		
		// 确认按钮
		TextView confirm = (TextView) rootView.findViewById(R.id.btn_confirm);
		confirm.setText(confirmText);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				if (clickListener != null) {
					// The single confirm button reports as a left click, the same callback as a
					// confirm dialog's first button.
					clickListener.onLeftClick();
				}
			}
		});

		return rootView;
	}
	
	private View createLoadingView(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container) {
		rootView = inflater.inflate(R.layout.dialog_loading, container, false);
		
		// 图片
		ImageView iconIv = (ImageView) rootView.findViewById(R.id.iv_icon);
		
		// The icon is set first because the animation check below inspects whatever drawable ends
		// up in the view, whether it comes from icon, logoRes or the layout.
		if (icon != null) {
			ViewUtils.setImageDrawable2((ViewGroup) rootView, R.id.iv_icon, icon);
		} else if (logoRes > 0) {
			iconIv.setImageResource(logoRes);
		}

		// 动画
		if (iconIv.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) iconIv.getDrawable()).start();
		}
		
		// 标题
		TextView titleTv = (TextView) rootView.findViewById(R.id.tv_title);
		titleTv.setText(title);
		
		// 子标题第一行
		TextView subtitleTv1 = (TextView) rootView.findViewById(R.id.tv_subtitle1);
		if (TextUtils.isEmpty(subtitle1)) {
			subtitleTv1.setVisibility(View.INVISIBLE);
		} else {
			subtitleTv1.setText(subtitle1);
			subtitleTv1.setVisibility(View.VISIBLE);
		}
		
		// 子标题第二行
		TextView subtitleTv2 = (TextView) rootView.findViewById(R.id.tv_subtitle2);
		if (TextUtils.isEmpty(subtitle2)) {
			subtitleTv2.setVisibility(View.INVISIBLE);
		} else {
			subtitleTv2.setText(subtitle2);
		}
		
		return rootView;
	}
	
	/**
	 * Shows the dialog under the tag CommonDialog unless the manager is destroyed. Any exception
	 * from show is logged rather than thrown, and this is returned whether or not the dialog
	 * appeared.
	 */
	public CommonDialog show(FragmentManager fg) {
		try {
			if (!fg.isDestroyed()) {
	            super.show(fg, "CommonDialog");
	        }
		} catch (Exception e) {
			LogManager.printException(e);
		}
        return this;
    }
	
	/**
	 * Chainable setter for whether cancelling reports onRightClick.
	 */
	public CommonDialog setCallbackOnCancel(boolean callbackOnCancel) {
		this.callbackOnCancel = callbackOnCancel;
		return this;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Runs after the base cancel handling. With the flag off, or with no listener, a cancel
		// reports nothing.
		if (callbackOnCancel && clickListener != null) {
			clickListener.onRightClick();
		}
	}

	/**
	 * Chainable form of setCancelable. For loading dialogs, onCreateView later calls
	 * setCancelable(false), which overrides a true passed here before the view is built.
	 */
	public CommonDialog withCancelable(boolean cancelable) {
		super.setCancelable(cancelable);
		return this;
    }
	
	/**
	 * Applies a color and a size in raw pixels to the first subtitle. It is valid only after
	 * onCreateView, since it reads rootView.
	 */
	public void setSubtitle1Style(int color, int size) {
		TextView subtitleTv1 = (TextView) rootView.findViewById(R.id.tv_subtitle1);
		subtitleTv1.setTextColor(color);
		subtitleTv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	/**
	 * Same as setSubtitle1Style, but for the second subtitle.
	 */
	public void setSubtitle2Style(int color, int size) {
		TextView subtitleTv2 = (TextView) rootView.findViewById(R.id.tv_subtitle2);
		subtitleTv2.setTextColor(color);
		subtitleTv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	@Override
	public void dismiss() {
		// Skips dismissal once the fragment is detached and logs any exception from the base
		// dismiss, so button handlers can call it without guarding.
		if (!isDetached()) {
			try {
				super.dismiss();
			} catch (Exception e) {
				LogManager.printException(e);
			}
		}
	}
	
	/**
	 * Held only in this field, not in the arguments. It may be null, in which case clicks only
	 * dismiss the dialog.
	 */
	public void setClickListener(@Nullable DialogClickListener listener) {
		clickListener = listener;
	}
	
	public void setViewCreatedListener(ViewCreatedListener listener) {
		viewCreatedListener = listener;
	}

	/**
	 * Both attach overloads read the arguments, so the fields are filled before onCreateView
	 * whichever one the framework calls.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		readArguments();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		readArguments();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
					 @Nullable ViewGroup container,
					 @Nullable Bundle savedInstanceState) {
		// Drops the title bar and makes the window background transparent, so only the inflated
		// layout's own background shows.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View view = null;
		switch (dialogType) {
		case TYPE_DIALOG_LOADING:
			view = createLoadingView(inflater, container);
			// Back presses and outside taps do not cancel a loading dialog, so onCancel does not
			// report for them.
			setCancelable(false);
			break;
		case TYPE_DIALOG_CONFIRM:
			view = createConfirmView(inflater, container);
			break;
		case TYPE_DIALOG_ALERT:
			view = createAlertView(inflater, container);
			break;
		case TYPE_DIALOG_SWITCH:
			view = createConfirmSwitchView(inflater, container);
			break;
		// For an unknown type no view is built and null is returned.
		default:
			break;
		}
		// Called after the view is built, so rootView is already set when the listener restyles
		// the subtitles.
		if (viewCreatedListener != null) {
			viewCreatedListener.onViewCreated(this);
		}
		return view;
	}

	/**
	 * Notified from onCreateView with the dialog once its layout is inflated and filled.
	 */
	public interface ViewCreatedListener {
		void onViewCreated(CommonDialog dialog);
	}
}
