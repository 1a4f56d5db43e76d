/*
 * Stores recording settings in shared preferences and hands a data listener to the PlayStats
 * singleton. One lazily created instance serves every caller.
 */
package garvalix;

import android.content.Context;

import com.garretix.sdk.common.CommonUtils;
import com.garretix.sdk.common.PlayStats;
import com.garretix.sdk.common.PrefsHelper;

/**
 * 录像存储设置与数据回调的配置入口。
 */
public class ConfigManager {

	private static ConfigManager instance;

	public static ConfigManager getInstance(){
		if (instance==null)instance = new ConfigManager();

		return instance;
	}

	/**
	 * The flag and the duration go under the keys "store_video" and "store_video_duration". The
	 * duration is saved exactly as given, with no range check.
	 */
	public void saveStoreSettings(Context context, boolean isStore,int videoDuration){

		PrefsHelper.putBooleanPref(context, "store_video",isStore);
		PrefsHelper.putIntPref(context, "store_video_duration", videoDuration);

	}

	public void setDataCallback(com.garretix.sdk.common.RegisterPayload listener){
		PlayStats.getInstance().setListener(listener);
	}

	public String getClientId(){
		return CommonUtils.getSdkVersion();
	}
}
