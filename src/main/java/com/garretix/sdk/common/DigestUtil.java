/*
 * Computes the MD5 digest of a string as 32 lowercase hex characters, returning an empty string if
 * MD5 is unavailable.
 */
package com.garretix.sdk.common;

import java.security.MessageDigest;

public class DigestUtil {
	public static String md5(String srcStr) {
		String ret = "";
		MessageDigest bmd5;
		try {
			bmd5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return ret;
		}
		char[] chars = srcStr.toCharArray();
		byte[] srcByte = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			srcByte[i] = (byte) chars[i];
		}
		byte[] result = bmd5.digest(srcByte);
		StringBuffer buf = new StringBuffer();
		for (int j = 0; j < result.length; j++) {
			// Pads bytes below 0x10 to two digits: byte 5 gives 05, while byte -1 masks to 255 and
			// gives ff.
			if (((int) result[j] & 0xff) < 0x10)
				buf.append("0");
			buf.append(Long.toString((int) result[j] & 0xff, 16));
		}
		ret = buf.toString();
		return ret;
	}
}
