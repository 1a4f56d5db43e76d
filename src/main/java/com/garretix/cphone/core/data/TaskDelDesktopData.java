/*
 * Deletes the desktop data of one virtual device by POSTing its virtualid. The server Result is
 * passed on as both the completion status and the data.
 */
package com.garretix.cphone.core.data;

import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.corassist.Utils.klog.KLog;

public class TaskDelDesktopData extends TaskBase<Result>
{


	@Override
	protected String getUrl()
	{
		return UrlConfig.getDelDesktopDataUrl();
	}

	@Override
	protected void onRequestComplete(Result result)
	{
		// The same Result object serves as both the status and the payload, so callbacks with T =
		// Result receive it twice.
		fireComplete(result, result);
	}

	@Override
	protected void doExecute()
	{
		request();
	}

	private String virtualid ;
	/**
	 * Must be called before execute; otherwise the request sends a null virtualid, which the JSON
	 * encoder drops.
	 */
	public TaskDelDesktopData set(String pVirtualid){
		KLog.i(LogTag, "del desktop virtualid : " + pVirtualid);
		virtualid = pVirtualid;
		return this;
	}

	private int request(){
		return newRequest().add("virtualid", virtualid).request(Result.class, this);
	}

}
