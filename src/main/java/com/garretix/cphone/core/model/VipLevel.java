/*
 * Maps membership levels to the ints 0, 1 and 2, with matching LEVEL_ constants.
 */
package com.garretix.cphone.core.model;

public enum VipLevel {

	T_None(0),
	T_Vip(1),
	T_SVip(2);

	public static final int LEVEL_NONE = T_None.getValue();
	public static final int LEVEL_VIP  = T_Vip.getValue();
	public static final int LEVEL_SVIP = T_SVip.getValue();

	private int value;

	VipLevel(int v)
	{
		value = v;
	}

	/**
	 * Any value other than 1 or 2 maps to T_None; for example, 5 gives T_None.
	 */
	public static VipLevel fromValue(int v) {
		VipLevel r = T_None;
		if (v == T_Vip.getValue()) {
			r = T_Vip;
		} else if (v == LEVEL_SVIP) {
			r = T_SVip;
		}

		return r;
	}

	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		// Gives "vip" for 1, "svip" for 2 and "none" for anything else.
		return value == T_Vip.value ? "vip" : value == LEVEL_SVIP ? "svip" : "none";
	}
}
