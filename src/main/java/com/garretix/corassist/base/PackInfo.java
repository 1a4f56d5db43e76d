package com.garretix.corassist.base;

/**
 * A game package the assist can log in with, as the package list gives it (PackageInfo): name,
 * version code, icon url, remark shown under the icon, and whether it is recommended.
 */
public class PackInfo {
	public String packName;
	public int verCode;
	public String iconUrl;
	public String desc;
	public boolean recommand;

	public PackInfo() {
	}

	public PackInfo(String packName, int verCode, String iconUrl, String desc, boolean recommand) {
		this.packName = packName;
		this.verCode = verCode;
		this.iconUrl = iconUrl;
		this.desc = desc;
		this.recommand = recommand;
	}

	public String GetPackName() {
		return packName;
	}

	public int GetVerCode() {
		return verCode;
	}

	public boolean isRecommand() {
		return recommand;
	}
}
