package com.garretix.cphone;

/**
 * The attribute arrays the custom views read by index; they are the R.styleable arrays declared in
 * res/values, whose attributes are listed in index order.
 */
public final class StyleableRes {
    private StyleableRes() {
    }

    public static final class DefinitionItemStyleable {
        public static final int[] ItemAttr = R.styleable.ItemAttr;
        public static final int[] DefinitionItemAttr = R.styleable.DefinitionItemAttr;
        public static final int[] CommonClientCtrl = R.styleable.CommonClientCtrl;
        public static final int[] CommonTitleBarAttr = R.styleable.CommonTitleBarAttr;
        public static final int[] ImageSwitch = R.styleable.ImageSwitch;
        public static final int[] LoadingPanel = R.styleable.LoadingPanel;
        public static final int[] QcCheckBox = R.styleable.QcCheckBox;
    }

    public static final class Styleable {
        public static final int[] SettingItemAttr = R.styleable.SettingItemAttr;
    }
}
