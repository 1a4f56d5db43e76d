package com.garretix.corassist.Utils;

import com.garretix.corassist.pb.Clashroyale;

public class PbHelper {
	/** A login report's error code as the assist's login status: 0 is a login, any other a failure. */
	public static Clashroyale.LoginStatus toLoginStatus(int errcode) {
		return errcode == 0 ? Clashroyale.LoginStatus.S_SUCC : Clashroyale.LoginStatus.S_FAIL;
	}
}
