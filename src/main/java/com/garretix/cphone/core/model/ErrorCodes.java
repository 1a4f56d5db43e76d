/*
 * Maps failures to numeric result codes and codes to messages. 0 is success, 100 to 106 cover
 * local failures, and 200 upward are server errors identified by their exact message text.
 * BaseResponse calls these helpers to fill its code and message from an HTTP status, an exception
 * or a server message. getMessage and mapMessage are inverses over the server table.
 */
package com.garretix.cphone.core.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.garretix.cphone.api.AppConstants;
import com.garretix.util.log.LogManager;

import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

public class ErrorCodes {
    /**
     * Local codes stay below 200, so they never collide with the table-based server codes.
     */
    private static final  int SUCCESS=0;
    private static final int LOCAL_ERROR=100;
    private static final int LOCAL_DNS_ERROR=101;
    private static final int LOCAL_NETWORK_ERROR=102;
    private static final int LOCAL_PACK_ERROR=103;
    private static final int LOCAL_VERIFY_FAIL=104;
    private static final int LOCAL_SERVER_ERROR=105;
    private static final int LOCAL_EMPTY_RESPONSE=106;

    /**
     * Each message's index plus 200 is its code. For example, "Request Too Fast" at index 1 maps
     * to 201, and the last entry, "Parameter Error", maps to 221.
     */
    private static final String[] MESSAGES=new String[] {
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
            "Password Is Wrong",
            "User Not Found",
            "Parameter Error",
    };

    private  static final int MESSAGE_COUNT=MESSAGES.length;

    public static int mapHttpStatus(int code){
        // Any status of 400 or above becomes the local server error, 105. Every lower status, 3xx
        // included, counts as success.
        return  (code>=400)?LOCAL_SERVER_ERROR:SUCCESS;
    }

    public static int mapException(Exception ex){
        // A null exception gives success. Unknown host, JSON syntax and timeout exceptions get
        // their own codes, and any other type falls back to 100. Each non-null exception is logged
        // through both LogManager and Log.
        int code=SUCCESS;
        if(ex!=null){
            LogManager.infoTagged("exception", ex.toString());
            code=LOCAL_ERROR;
            if(ex instanceof UnknownHostException){
                code=LOCAL_DNS_ERROR;
            }else if(ex instanceof JsonSyntaxException){
                code=LOCAL_PACK_ERROR;
            }else if(ex instanceof TimeoutException){
                    code=LOCAL_NETWORK_ERROR;
            }
            Log.i(AppConstants.APP_NAME,ex.toString());
        }
        return code;
    }

    // server messages map to codes starting at 200
    static int mapMessage(String msg){
        // Matching is exact and case-sensitive. An empty message or text that is not in the table
        // gives 100.
        if(!TextUtils.isEmpty(msg)){
            int index=0;
            while(index<MESSAGE_COUNT){
                if(msg.equals(MESSAGES[index])){
                    return index+200;
                }

                index++;
            }
           return  LOCAL_ERROR;
        }else{
            return  LOCAL_ERROR;
        }
    }

     static String getMessage(int code){
        // Codes from 200 to 221 index the table directly; for example, 214 gives "Session Token
        // Error". Local codes get fixed texts, and any other code gets the unknown-error text.
        int id=code-200;
        if(id>=0 && id<MESSAGES.length){
            return MESSAGES[id];
        }else{
            switch(code){
                case LOCAL_EMPTY_RESPONSE:
                    return "(c)resp empty";
                case LOCAL_ERROR:
                    return "(c)unknown error";
                case LOCAL_DNS_ERROR:
                    return "(c)dns error";
                case LOCAL_SERVER_ERROR:
                    return "(c)server error";
                case LOCAL_VERIFY_FAIL:
                    return "(c)verify fail";
                case LOCAL_PACK_ERROR:
                    return "(c)pack error";
                case LOCAL_NETWORK_ERROR:
                    return "(c)network error";
                case SUCCESS:
                    return "succeed";
                default:
                    return "(c)unknown error";
            }
        }

    }
}
