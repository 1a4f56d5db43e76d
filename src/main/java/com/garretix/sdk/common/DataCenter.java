/*
 * Holds process-wide session and telemetry state, reached through the lazily created getInstance.
 * Per-session timestamps live in maps keyed by session id. The start time is keyed by package
 * name, found through the session-to-package map. End errors, decode errors and the delay total
 * are static fields. getEndStatus reads all of these to build one session's report, and getLogData
 * stamps identity fields onto the JSON object that addData fills. resetEndStauts clears the
 * end-of-session fields and resetData clears the connection fields.
 */
package com.garretix.sdk.common;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DataCenter {
    private static DataCenter instance;
    private HashMap<String, String> mKeyMap;
    private HashMap<String, Long> mStartTime;
    private HashMap<String, Long> mCloseMap;
    private HashMap<String,Long> mStartSorketTime;
    private HashMap<String,Long> mShowVideoDuration;
    private DeviceInfo mDeviceInfo;

    public String session_id = null;
    public String streamer_addr = null;
    public String testId="";
    public int stream_port = 0;
    public int session_status = -1;
    public String mClientId = null;
    public String mDeviceId = null;
    public String mXiaoAiClientId = null;
    public String mXiaoAiDeviceId = null;
    public static String  mEndError = "";
    public static String mKey;
    public static long mTotalDelayTime;
    public static long mTouchActionTime;
    private JSONObject mLogData = new JSONObject();
    public static String mVideoDeodeErr = "";
    public static String mAudioDeodeErr = "";
    private String mSection = "";
    private String mAppKey = "";

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static DataCenter getInstance() {
        if(instance == null) {
            instance = new DataCenter();
        }
        return instance;
    }

    private DataCenter() {
        initData();
    }

    /**
     * Replaces all five maps with empty ones, discarding stored times and session-to-package
     * links; mLogData and the scalar fields are untouched.
     */
    public void initData() {
        mStartTime = new HashMap<>();
        mStartSorketTime = new HashMap<>();
        mShowVideoDuration = new HashMap<>();
        mKeyMap = new HashMap<>();
        mCloseMap = new HashMap<>();
    }

    /**
     * Maps a session id to a package name, which getEndStatus uses both as the report key and to
     * look up the start time.
     */
    public void setKey(String sessionId,String key) {
        mKeyMap.put(sessionId,key);
    }

    public String getKey(String key) {
        return mKeyMap == null ? null : mKeyMap.get(key);
    }

    public void setStartTime(String pkgName,long startAppTime) {
        mStartTime.put(pkgName,startAppTime);
    }

    /**
     * Returns 0 when the name is null or has no entry, so callers treat 0 as unknown.
     */
    public long getStartTime(String pkgName) {
        long time = 0;
        if (pkgName != null) {
            Object temp = mStartTime.get(pkgName);
            if (temp != null) {
                time = mStartTime.get(pkgName);
            }
        }
        return time;
    }

    public void setSorketStartTime(String sessionId,long startSorketTime) {
        mStartSorketTime.put(sessionId,startSorketTime);
    }

    /**
     * Uses the same 0-for-missing rule as getStartTime; a null id is looked up as an ordinary
     * HashMap key.
     */
    public long getSorketStartTime(String sessionId) {
        long time = 0;
        if (mStartSorketTime != null) {
            Object temp = mStartSorketTime.get(sessionId);
            if (temp != null) {
                time = mStartSorketTime.get(sessionId);
            }
        }
        return time;
    }

    public void setShowVideoTime(String sessionId,long showVideoDuration) {
        mShowVideoDuration.put(sessionId,showVideoDuration);
    }

    public long getShowVideoTime(String sessionId) {
        long time = 0;
        if (mShowVideoDuration != null) {
            Object temp = mShowVideoDuration.get(sessionId);
            if (temp != null) {
                time = mShowVideoDuration.get(sessionId);
            }
        }
        return time;
    }

    public void setCloseAppTime(String sessionId, long closeAppTime) {
        mCloseMap.put(sessionId,closeAppTime);
    }

    /**
     * Returns 0 for an empty map or a missing id; the value is unboxed only after the null check.
     */
    public long getCloseAppTime(String sessionId) {
        if (mCloseMap == null || mCloseMap.size() == 0) {
           return 0;
        }
        Long time = mCloseMap.get(sessionId);
        return time == null ? 0 : time;
    }


    public void setEndError(String endError) {
        mEndError = endError;
    }

    public void setVideoDecodeErr(String err) {
        mVideoDeodeErr = err;
    }

    public void setAudioDecodeErr(String err) {
        mAudioDeodeErr = err;
    }

    public void setTouchActionTime(long time) {
        mTouchActionTime = time;
    }

    /**
     * Adds to the running total rather than replacing it; for example, calls with 20 and 35 give
     * 55. resetDelayTime sets it back to 0.
     */
    public void setTotalDelayTime(long delay) {
        mTotalDelayTime = mTotalDelayTime + delay;
    }

    public void resetDelayTime(){
        mTotalDelayTime = 0;
    }

    public long getTotalDelayTime() {
        return mTotalDelayTime;
    }

    public long getTouchActionTime() {
        return mTouchActionTime;
    }

    /**
     * Locks on mLogData so that puts from addData and getLogData on different threads don't
     * interleave.
     */
    public void addData(String key, Object value){
        synchronized (mLogData) {
            try {
                mLogData.put(key,value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes client_id, session_id, package and version into the shared object and returns that
     * object itself. Later addData calls therefore show up in it, and these four keys overwrite
     * earlier values.
     */
    public JSONObject getLogData(String sessionId) {
        if(mLogData != null) {
            synchronized (mLogData) {
                try {
                    String pkgName = getKey(sessionId);
                    mLogData.put("client_id",mClientId);
                    mLogData.put("session_id",sessionId);
                    mLogData.put("package",pkgName);
                    mLogData.put("version","1.0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return mLogData;
    }

    public JSONObject getEndStatus(String sessionId) {
        JSONObject result = new JSONObject();

        // A null session id gives null instead of an empty report.
        if (sessionId == null) {
            return null;
        }
        try {
            String pkgName = getKey(sessionId);
            long showVideoTime = getShowVideoTime(sessionId);
            long startAppTime = getStartTime(pkgName);
            long startSorketTime = getSorketStartTime(sessionId);
            result.put("client_id",mClientId);
            result.put("device_id",mDeviceId);
            result.put("start_time",startAppTime);
            result.put("end_time",getCloseAppTime(sessionId));
            result.put("end_desc",mEndError);
            result.put("key",pkgName);
            // Durations are computed only when all three timestamps are non-zero; otherwise both
            // fields hold the string "-1". For example, start 1000, socket 1300 and video 2500
            // give response_duration 300 and start_show 1500.
            if(showVideoTime != 0 && startAppTime != 0 && startSorketTime != 0) {
                result.put("start_show",showVideoTime - startAppTime);
                result.put("response_duration",startSorketTime - startAppTime);
            } else {
                result.put("start_show","-1");
                result.put("response_duration","-1");
            }
            result.put("video_decode_err",mVideoDeodeErr);
            result.put("audio_decode_err",mAudioDeodeErr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Clears only the static end-of-session fields, so the next report has empty end_desc and
     * decode errors; the map timestamps are kept.
     */
    public void resetEndStauts() {
        mEndError = "";
        mKey = "";
        mVideoDeodeErr = "";
        mAudioDeodeErr = "";
    }

    public void setUserDate(String client_id,String device_id){
        this.mClientId=client_id;
        this.mDeviceId=device_id;
    }

    public void setXiaoAiUserDate(String client_id,String device_id){
        this.mXiaoAiClientId=client_id;
        this.mXiaoAiDeviceId=device_id;
    }

    public void setSectionInfo(String section) {
        mSection = section;
    }

    public String getSectionInfo() {
        return mSection;
    }


    public void setAppkey(String appkey) {
        mAppKey = appkey;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getClientId(){
        return this.mClientId;
    }

    public String getDeviceId(){
        return this.mDeviceId;
    }


    /**
     * Stores the stream endpoint for the current session and logs the address under the TCP tag;
     * resetData restores null, -1 and 0.
     */
    public void setData(String session_id, String streamer_addr,int port,int session_status) {
        this.session_id = session_id;
        this.session_status = session_status;
        this.streamer_addr = streamer_addr;
        this.stream_port = port;
        Log.w("TCP",streamer_addr);
    }

    public void resetData() {
        this.session_id = null;
        this.streamer_addr = null;
        this.session_status = -1;
        this.stream_port = 0;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }
}
