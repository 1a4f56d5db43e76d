/*
 * ResultDef defines the client error codes (100 to 106), the server codes (200 to 218) and their
 * English texts, and converts between codes and texts. Server codes map to serverResultInfo by
 * position, with code = 200 + index, so parseServerMsg and getErrorDesc undo each other in that
 * range as long as the array order matches the constants. parseException and parseHttpCode reduce
 * an exception or an HTTP status to a code. getErrorDesc then picks the text and falls back to
 * "unknown error". Result calls these helpers to fill its fields.
 */
package com.garretix.cphone.core.typedef;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.garretix.cphone.core.DataDef;
import com.garretix.corassist.Utils.klog.KLog;

import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

public class ResultDef {

    //Client
    final static String ResultMsg_OK 			= "succeed";			//成功
    final static String ResultMsg_Error   		= "unknown error";            	//未知错误
    final static String ResultMsg_DnsError  	= "dns error";            	//域名解析失败
    final static String ResultMsg_NetworkError  = "network error";        	//网络请求出错
    final static String ResultMsg_PackError     = "pack error";           	//解包失败
    final static String ResultMsg_Verify        = "verify fail";          	//校验失败
    final static String ResultMsg_ServerError   = "server error";         	//服务器连接出错
    final static String ResultMsg_BodyEmpty     = "resp empty";           	//Respond返回空

    public final static int Result_OK 				= 0;
    public final static int Result_Error   			= 100;            		//未知错误
    public final static int Result_DnsError  		= 101;            		//域名解析失败
    public final static int Result_NetworkError  	= 102;        			//网络请求出错
    public final static int Result_PackError     	= 103;           		//解包失败
    public final static int Result_Verify        	= 104;          		//校验失败
    public final static int Result_ServerError   	= 105;         			//服务器连接出错
    public final static int Result_BodyEmpty     	= 106;           		//Respond返回空

    //Server
    final static int Result_ServerBase = 200;
    public final static int Result_ServerErrorUnknown 		= 200;        	//Server未知错误
    public final static int Result_RequestTooFast			= 201;			//请求太过频繁
    public final static int Result_RequestBodyError			= 202;			//Server请求Body错误
    public final static int Result_ResponseBodyError		= 203;			//Server返回Body错误
    public final static int Result_ErrorDeviceParam 		= 204;        	//devid/devinfo非法
    public final static int Result_BindingDeviceError 		= 205;        	//同uid下device id重复
    public final static int Result_AccountRepetion 			= 206;        	//同名账号重复
    public final static int Result_AccountLognError 		= 207;         	//密码错误，请检查后重试
    public final static int Result_AccountAbnormal 			= 208;         	//您的账户异常,请联系客服处理
    public final static int Result_AutoKeyError 			= 209;         	//Auto key is wrong
    public final static int Result_RequestIndexError 		= 210;         	//Request Index Error
    public final static int Result_AppAlreadyExist 			= 211;        	//Apk已存在
    public final static int Result_HaveNoThisApp 			= 212;        	//没有该应用
    public final static int Result_UploadAlreadyExists      = 213;          //已经在安装队列
    public final static int Result_SessionTokenError        = 214;          //会话过期，请重新登录
    public final static int Result_SessionTokenTimeout      = 215;          //会话过期，请重新登录
    public final static int Result_UserNotFound             = 216;          //无该账号
    public final static int Result_CodeIsWrong              = 217;          //验证码错误
    public final static int Result_ForbidUpload             = 218;          //应用已被服务器标记禁止安装

    /**
     * Index i holds the text for code 200 + i, so entries must stay in the same order as the
     * Result_ server constants. Adding a server code needs a new entry here, because
     * ServerResultCount and getErrorDesc take their bounds from this array's length.
     */
    private static final String[] serverResultInfo = new String[] {
            "Server Error Unknow",
            "Request Too Fast",
            "Request Body Error",
            "Response Body Error",
            "Error Device Param",
            "Binding Device Error",
            "Account Repetition",
            "Account Login Error",
            "Account Abnormal",
            "AutoKey Error",
            "Request Index Error",
            "App Already Exist",
            "Have No This App",
            "Upload Already Exist",
            "Session Token Error",
            "Session Token Timeout",
            "No This Account",
            "Code Is Wrong",
            "App Forbid Upload",
    };
    private static final int ServerResultCount = serverResultInfo.length;

    //解析服务器消息为本地错误码
    static int parseServerMsg(String szMsg) {

        // A null or empty message yields Result_Error (100), because TextUtils.isEmpty treats null
        // as empty.
        int nRes = Result_Error;
        if (TextUtils.isEmpty(szMsg)) {
            return nRes;
        }

        int nIndex = 0;
        // The match is exact and case-sensitive, and the first hit wins. For example, "Account
        // Abnormal" is at index 8 and gives 208, while "account abnormal" stays 100.
        for (nIndex = 0; nIndex < ServerResultCount; ++nIndex) {
            if (szMsg.equals(serverResultInfo[nIndex])) {
                nRes = nIndex + Result_ServerBase;
                break;
            }
        }

        return nRes;
    }

    public static int parseHttpCode(int nHttpCode) {

        int nRes = Result_OK;
        // Any status of 400 or above, whether a client or server error, maps to 105. Anything
        // below 400, including 3xx and 0, counts as OK.
        if (nHttpCode >= 400) {
            nRes = Result_ServerError;
        }

        return nRes;
    }

    //错误捕获
    public static int parseException(Exception e) {

        // A null exception yields Result_OK, so callers may pass a possibly-null caught exception
        // straight in.
        int nRes = Result_OK;
        if (e != null) {

            KLog.i("exception", e.toString());

            // Only three exception types are told apart, and every other type stays Result_Error.
            // The timeout check uses java.util.concurrent.TimeoutException, and
            // java.net.SocketTimeoutException is not a subclass of it, so it also lands on 100.
            nRes = Result_Error;
            if(e instanceof UnknownHostException) {
                nRes = Result_DnsError;
            }else if(e instanceof JsonSyntaxException) {
                nRes = Result_PackError;
            }else if(e instanceof TimeoutException) {
                nRes = Result_NetworkError;
            }

            Log.i(DataDef.LogTag, e.toString());

        }

        return nRes;
    }

    //错误描述
    static String getErrorDesc(int nRes) {

        String szDesc = ResultMsg_Error;
        // Example: 207 - 200 = 7 gives "Account Login Error". For 102, the index is -98, so the
        // switch picks "network error". Codes with no case, such as 150 or 1 to 99, keep "unknown
        // error".
        int nDescIndex = nRes - Result_ServerBase;
        if (nDescIndex >= 0 && nDescIndex < serverResultInfo.length) {
            szDesc = serverResultInfo[nDescIndex];
        } else {

            switch (nRes) {
                case Result_Error:
                    szDesc = ResultMsg_Error;
                    break;
                case Result_DnsError:
                    szDesc = ResultMsg_DnsError;
                    break;
                case Result_NetworkError:
                    szDesc = ResultMsg_NetworkError;
                    break;
                case Result_PackError:
                    szDesc = ResultMsg_PackError;
                    break;
                case Result_Verify:
                    szDesc = ResultMsg_Verify;
                    break;
                case Result_ServerError:
                    szDesc = ResultMsg_ServerError;
                    break;
                case Result_BodyEmpty:
                    szDesc = ResultMsg_BodyEmpty;
                    break;
                case Result_OK:
                    szDesc = ResultMsg_OK;
                    break;
            }
        }

        return szDesc;
    }

}
