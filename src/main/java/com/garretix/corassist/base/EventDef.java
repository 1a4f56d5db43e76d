/*
 * Defines plain event objects that carry a type string, box state or an assist id. EventBase
 * supplies the type plus virtual and assist ids that default to empty strings. The Assist events
 * and CloudMsgEvent carry only what their constructor receives.
 */
package com.garretix.corassist.base;

public class EventDef
{

	public static class LoginStatusChangedEvent extends EventBase
	{
		public int status;
		public LoginStatusChangedEvent(String name, int status)
		{
			// The name argument becomes the inherited type field.
			type = name;
			this.status = status;
		}
		
		public int getStatus() {
			return status;
		}
		public String getType() {
			return type;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public void setType(String type) {
			this.type = type;
		}

	}
	
	public static class BoxInfoUpdatedEvent extends EventBase
	{
		public DataDef.MyBoxInfo[] box_list;
		public box_unlock box_unlock;
		/**
		 * Defaults to an empty string, which IsFreeze reads as not frozen.
		 */
		public String freeze = "";
		public boolean IsFreeze()
		{
			// Case-insensitive match on "true": "TRUE" gives true, while "yes" or null gives
			// false.
			return freeze != null && freeze.toLowerCase().equals("true");
		}
		public DataDef.MyBoxInfo[] getBox_list() {
			return box_list;
		}
		public box_unlock getBox_unlock() {
			return box_unlock;
		}
		public String getType() {
			return type;
		}
		public void setBox_list(DataDef.MyBoxInfo[] box_list) {
			this.box_list = box_list;
		}
		public void setType(String type) {
			this.type = type;
		}
	}
	
	/**
	 * Holds the id and estimate of the box being unlocked; it has getters but no setters, and its
	 * fields are public.
	 */
	public static class box_unlock
	{
		public int id;
		public long estimate_time;
		public long getEstimate_time() {
			return estimate_time;
		}
		public int getId() {
			return id;
		}
		
	}

	public static class AssistCreateEvent
	{
		public String assistId;

		public AssistCreateEvent(String assistId)
		{
			this.assistId = assistId;
		}
	}
	
	public static class AssistCloseEvent
	{
		public String assistId;

		public AssistCloseEvent(String assistId)
		{
			this.assistId = assistId;
		}
	}

	public static class AssistActiveEvent
	{
		public String assistId;

		public AssistActiveEvent(String assistId)
		{
			this.assistId = assistId;
		}
	}

	public static class AssistInfoChangedEvent
	{
		public String assistId;

		public AssistInfoChangedEvent(String assistId)
		{
			this.assistId = assistId;
		}
	}

	public static class AssistFreezeEvent
	{
		public String assistId;

		public AssistFreezeEvent(String assistId)
		{
			this.assistId = assistId;
		}
	}

	/**
	 * Carries no data; the event's class alone is the signal.
	 */
	public static class BoxInfoChagendEvent
	{
	}
	
	public static class CloudMsgEvent
	{
		public CloudMsgDef.CloudMsg cloudMsg;
		
		public CloudMsgEvent(CloudMsgDef.CloudMsg cloudMsg)
		{
			this.cloudMsg = cloudMsg;
		}
	}

	public static class EventBase
	{
		public String type;
		public String virtual_id = ""; //虚拟设备ID
		public String assist_id = ""; //辅助ID
	}
}
