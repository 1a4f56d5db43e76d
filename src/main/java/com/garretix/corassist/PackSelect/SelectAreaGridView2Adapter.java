package com.garretix.corassist.PackSelect;

import android.content.Context;

import com.garretix.corassist.base.PackInfo;

import java.util.ArrayList;

/** The all-packages grid (gv_yun_login_pop_2) in CrPackageSelectWin, items as in the recommended grid. */
public class SelectAreaGridView2Adapter extends SelectAreaAdapter {
	public SelectAreaGridView2Adapter(Context context, ArrayList<PackInfo> packInfoList) {
		super(context, packInfoList);
	}
}
