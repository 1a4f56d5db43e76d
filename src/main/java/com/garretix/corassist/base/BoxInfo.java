/*
 * Holds a fixed table of box types, each with a display text and a cooldown in seconds, and looks
 * entries up by array position or by type. Lookups by type search the table linearly and return
 * null, an empty string or -1 when the type is absent. Index lookups throw for positions outside 0
 * to BoxTypeCount - 1.
 */
package com.garretix.corassist.base;

import com.garretix.corassist.pb.Clashroyale;

public class BoxInfo
{
	public static class Box
	{
		public Clashroyale.BoxType boxType;
		public String desc;
		public int coolDown; //second unit

		public Box(Clashroyale.BoxType boxType, String desc, int coolDown)
		{
			this.boxType = boxType;
			this.desc = desc;
			this.coolDown = coolDown;
		}
	}

	/**
	 * Array order defines the indexes, e.g. GetBoxIndex(T_GOLDEN) is 2; the silver cooldown is 3 *
	 * 60 * 60 = 10800 seconds.
	 */
	private final static Box[] boxList = new Box[]
	{
		new Box(Clashroyale.BoxType.T_WOODEN, "木宝箱", 15),
		new Box(Clashroyale.BoxType.T_SILVER, "银宝箱", 3 * 60 * 60),
		new Box(Clashroyale.BoxType.T_GOLDEN, "金宝箱", 8 * 60 * 60),
		new Box(Clashroyale.BoxType.T_GIANT, "巨型宝箱", 12 * 60 * 60),
		new Box(Clashroyale.BoxType.T_MAGICAL, "神奇宝箱", 12 * 60 * 60),
		new Box(Clashroyale.BoxType.T_SUPER_MAGICAL, " 超级神奇宝箱", 24 * 60 * 60),
	};

	public final static int BoxTypeCount = boxList.length;
	
	public static Box GetBox(int nIndex)
	{
		return boxList[nIndex];
	}
	
	public static Box GetBox(Clashroyale.BoxType type)
	{
		for (Box box : boxList)
		{
			if (type == box.boxType)
				return box;
		}
		return null;
	}
	
	public static String GetBoxDesc(int nIndex)
	{
		return boxList[nIndex].desc;
	}
	
	public static String GetBoxDesc(Clashroyale.BoxType type)
	{
		Box box = GetBox(type);
		return box == null ? "" : box.desc;
	}

	public static int GetBoxIndex(Clashroyale.BoxType type)
	{
		int nIndex = 0;
		for (Box box : boxList)
		{
			if (type == box.boxType)
				return nIndex;
			nIndex++;
		}
		return -1;
	}
}
