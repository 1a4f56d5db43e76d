/*
 * Collects constants and data holders for server configuration, cloud messages, account replies
 * and box state. AppFileterInfo gates an item by comparing this build's fixed version "2.1" and
 * code 55 against optional bounds. VersionInfo and MsgInfo build on that check, and MsgInfo adds a
 * validity time window. The response classes map JSON keys through Gson's SerializedName, and
 * MyBoxInfo copies a protobuf box record.
 */
package com.garretix.corassist.base;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.garretix.corassist.pb.Clashroyale;
import com.garretix.util.DateUtils;

import java.util.List;

public class DataDef
{
	public final static int UpdateType_None = 0;			//no update
	public final static int UpdateType_Normal = 1;
	public final static int UpdateType_Force = 2;
	public final static int UpdateType_Recommand = 3;
	
	public final static int MinuteSeconds = 60;
	public final static int HourSeconds = 3600;
	public final static int DaySeconds = 86400;
	
	public enum RequestResult
	{
		Result_OK,
    	Result_NetworkError,
        Result_DNSError,
    	Result_PackageError,
    	Result_NoDevice
	}
	
	public static class AppFileterInfo
	{
		protected String minVer;
		protected String maxVer;
		protected int minVerCode;
		protected int maxVerCode;
		protected String packType;
		
		/**
		 * Packs "major.minor" as (major << 16) | minor, e.g. "2.1" gives 131073 and "10.3" gives
		 * 655363. An empty string, a missing dot, or text after the first dot that is not a number
		 * (as in "2.1.3", where "1.3" fails to parse) returns defaultValue. Minor values of 65536
		 * or more spill into the major bits.
		 */
		private int GetVersionValue(String strVer, int defaultValue)
		{
			int nValue = defaultValue;
			try
			{
				if (TextUtils.isEmpty(strVer))
					return nValue;
				
				int nSplit = strVer.indexOf('.');
				if (nSplit < 0)
					return nValue;
				int nMain = Integer.valueOf(strVer.substring(0, nSplit));
				nSplit++;
				int nSub = Integer.valueOf(strVer.substring(nSplit, strVer.length()));
				nValue = (nMain << 16) | nSub;
			}
			catch (Exception e)
			{
			}
			return nValue;
		}

		/**
		 * An unset maxVer, or a maxVerCode of 0, means no upper bound (2129999999); an unset
		 * minVer or a minVerCode of 0 means no lower bound. For example, minVer "2.2" packs to
		 * 131074, which is above 131073, so the item is disabled.
		 */
		public boolean isEnable()
		{
			boolean bEnable = true;
			int nCurVer = GetVersionValue("2.1", 0);
			int nMaxVer = GetVersionValue(maxVer, 2129999999);
			int nMinVer = GetVersionValue(minVer, 0);			//0.0
			
			int nCurVerCode = 55;
			int nMaxVerCode = maxVerCode == 0 ? 2129999999 : maxVerCode;
			int nMinVerCode = minVerCode;

			if (nCurVer < nMinVer || nCurVer > nMaxVer)
				bEnable = false;
			else if (nCurVerCode < nMinVerCode || nCurVerCode > nMaxVerCode)
				bEnable = false;
			return bEnable;
		}

	}
	
	public static class CloudInfo
	{
		public VersionInfo versionInfo;
		public StartupMsg startupMsg;
		public String text;
		public MsgInfo[] msgList;
	}

	public static class VersionInfo extends AppFileterInfo
	{
		public String url;
		public String desc;
		public String ver;
		public String md5;
		private int updateType;
		
		public VersionInfo()
		{
		}
		
		/**
		 * Reports updateType only when the version filter passes, so an update restricted to other
		 * versions reads as UpdateType_None.
		 */
		public int GetUpdateType()
		{
			if (isEnable())
				return updateType;
			return UpdateType_None;
		}
	}
	
	public static class StartupMsg extends MsgInfo
	{
		public boolean fatal;
	}
	
	public static class MsgInfo extends AppFileterInfo
	{
		public String content;
		public String type;
		public String title;
		private String validBegin;
		private String validEnd;
		
		@Override
		public boolean isEnable()
		{
			// Version bounds are checked first; the time window only matters if they pass.
			if (!super.isEnable())
				return false;

			long curTime = System.currentTimeMillis();
			
			long beginTime = 0;
			// With no validEnd, endTime lies past curTime, so only validBegin can rule the message
			// out; parseTime results are compared directly with currentTimeMillis.
			long endTime = curTime + DaySeconds;
			
			if (!TextUtils.isEmpty(validBegin))
				beginTime = DateUtils.parseTime(validBegin);
			if (!TextUtils.isEmpty(validEnd))
				endTime = DateUtils.parseTime(validEnd);


			// Both ends of the window are inclusive.
			return (beginTime <= curTime && curTime <= endTime);
		}
	}
	
	public static String LogTag = "CPhone";
	

	/**
	 * Base for server replies; Gson fills ret and msg from keys of the same names.
	 */
	public static class BaseResponseInfo
	{
		@SerializedName("ret")
		public int ret;
		@SerializedName("msg")
		public String msg;
		public int getRet() {
			return ret;
		}
		public void setRet(int ret) {
			this.ret = ret;
		}
		public String getMsg() {
			return msg;
		}
		public void setMsg(String msg) {
			this.msg = msg;
		}
	}
	
	public static class GetDeviceUserIDResult extends BaseResponseInfo
	{
		@SerializedName("userId")
		public int userId;

		public int getUserId() {
			return userId;
		}

		public void setUserId(int userId) {
			this.userId = userId;
		}
	}
	
	public static class DonateCardInfo
	{
		@SerializedName("icon")
		public String icon;
		@SerializedName("card_desc")
		public String card_desc;
		@SerializedName("card_name")
		public String card_name;
		/**
		 * Arguments come in the order desc, name, icon, which differs from the field order.
		 */
		public DonateCardInfo(String card_desc, String card_name, String icon)
		{
			this.card_desc = card_desc;
			this.icon = icon;
			this.card_name = card_name;
		}
		public String getCard_Desc() {
			return card_desc;
		}
		public String getCard_name() {
			return card_name;
		}
		public String getIcon() {
			return icon;
		}
		public void setCard_Desc(String card_desc) {
			this.card_desc = card_desc;
		}
		public void setCard_name(String card_name) {
			this.card_name = card_name;
		}
		public void setIcon(String icon) {
			this.icon = icon;
		}
	}
	
	/**
	 * Gson fills the enable flag and the card list from the keys enable and supportCards.
	 */
	public static class GetDonateCardsInfo extends BaseResponseInfo
	{
		@SerializedName("cardName")
		public String cardName;
		@SerializedName("enable")
		public boolean enable;
		@SerializedName("supportCards")
		public List<DonateCardInfo> supportCards;
		public String getCardName() {
			return cardName;
		}
		public List<DonateCardInfo> getSupportCards() {
			return supportCards;
		}
		public boolean isEnable() {
			return enable;
		}
		public void setCardName(String cardName) {
			this.cardName = cardName;
		}
		public void setEnable(boolean enable) {
			this.enable = enable;
		}
		public void setSupportCards(List<DonateCardInfo> supportCards) {
			this.supportCards = supportCards;
		}
		
	}
	
	public static class MyBoxInfo
	{
		public int id;
		public Clashroyale.BoxType type;
		public Clashroyale.BoxStatus status;
		public int slot;
		public long remainTime;
		
		/**
		 * Copies the protobuf record; the estimate is scaled by 1000 in long arithmetic, e.g.
		 * 10800 becomes 10800000, so a large int cannot overflow.
		 */
		public MyBoxInfo(Clashroyale.BoxInfo boxInfo)
		{
			id = boxInfo.getId();
			slot = boxInfo.getSlot();
			type = boxInfo.getType();
			status = boxInfo.getStatus();
			remainTime = boxInfo.getEstimateTime() * 1000L;
		}
		
		public int getId() {
			return id;
		}
		public long getRemainTime() {
			return remainTime;
		}
		public int getSlot() {
			return slot;
		}
		public Clashroyale.BoxStatus getStatus() {
			return status;
		}
		public Clashroyale.BoxType getType() {
			return type;
		}
		public void setId(int id) {
			this.id = id;
		}
		public void setSlot(int slot) {
			this.slot = slot;
		}
		public void setStatus(Clashroyale.BoxStatus status) {
			this.status = status;
		}
		public void setType(Clashroyale.BoxType type) {
			this.type = type;
		}

	}
}
