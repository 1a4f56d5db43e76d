/*
 * Turns an ErrorCode from the garvalix library into a short English label for display or logging.
 * The single static method is a switch over the enum constants, where several success codes
 * collapse into one label. Any constant without its own case falls back to the constant's own name
 * through toString.
 */
package com.garretix.cphone.GarreTix;

import garvalix.ErrorCode;

public class GarreTixErrors {

	/**
	 * Each case assigns desc exactly once and breaks, so there is a single return at the end. A
	 * null errorCode makes the enum switch throw NullPointerException before any case is tried.
	 */
	public static String describeError(ErrorCode errorCode) {

        String desc;

        switch (errorCode) {
            // All four success codes share one label, so callers cannot tell from the text which
            // operation succeeded.
            case QCIErr_INIT_SUCCESS:
            case QCIErr_START_APP_SUCCESS:
            case QCIErr_RESUME_SUCCESS:
            case QCIErr_CLOSE_APP_SUCCESS:
                desc = "succeed";
                break;

            case QCIErr_INVALID_PARAM:
                desc =  "param";
                break;
            case QCIErr_INITING:
                desc = "initializing";
                break;
            case QCIErr_CLOSE_INVALID_PARAM:
                desc = "close param error";
                break;
            case QCIErr_START_FAIL:
                desc = "start fail";
                break;
            case QCIErr_FORBIDDEN:
                desc = "forbidden";
                break;
            case QCIErr_SESSION_NOT_FOUND:
                desc =  "session not found";
                break;
            case QCIErr_START_APP_ERROR_SESSIONID:
                desc = "start session";
                break;

            case QCIErr_NO_IDLE_DEVICE:
                desc =  "no device";
                break;
            case QCIErr_TIMEOUT:
                desc = "timeout";
                break;
            case QCIErr_NETWORK:
                desc =  "network";
                break;
            case QCIErr_VM_HANGUP:
                desc = "vm hangup";
                break;
            case QCIErr_DEVICE_BUSY:
                desc = "device busy";
                break;

            case QCIErr_NFS:
                desc =  "";
                break;
            case QCIErr_NFS_APP_DATA:
                desc = "fs app data";
                break;
            case QCIErr_NFS_USER_DATA:
                desc = "fs user data";
                break;
            case QCIErr_NFS_TMP_DATA:
                desc = "fs temp data";
                break;

            case QCIErr_AGENT_ADDR_ERROR:
                desc = "agent addr error";
                break;
            case QCIErr_STREAM_ADDR_ERROR:
                desc = "stream addr error";
                break;

            case QCIErr_ATTACH_STREAMER_ERROR:
                desc = "attach stream error";
                break;
            case QCIErr_ATTACH_AGENT_ERROR:
                desc = "attach agent error";
                break;


            case QCIErr_APP_UPDATING:
                desc = "app updating";
                break;

            case QCIErr_UNKNOWN:
                desc = "unknown";
                break;

            case QCIErr_SESSION_EXISTS:
                desc = "session exists";
                break;

            case QCIErr_PACK_NOT_FOUND:
                desc = "pack not found";
                break;

            case QCIErr_RUN_FAIL:
                desc = "run fail";
                break;

            case QCIErr_INSTALL_FAIL:
                desc = "install fail";
                break;
            case QCIErr_INITFAILED:
            	desc = "init fail";
            	break;

                

            case QCIErr_CLOSE_APP_FAIL:
                desc = "close fail";
                break;

            case QCIErr_NOT_SPECIFIED:
                desc = "other";
                break;

            // Java picks a matching case label wherever it sits in the switch, so the cases
            // written after default are still reached by their own constants. Default only applies
            // when no label matches, so any enum constant that is not listed still gets a non-null
            // description.
            default:
                desc = errorCode.toString();
                break;
                
                
           // These cases behave exactly like the ones above the default label, and moving them
           // above it would not change any result.
           case QCIErr_REGISTER_SERVER_ERROR:
        	   desc = "register";
        	   break;

           case QCIErr_START_HTTP_REQUEST_ERROR:
        	   desc = "start request fail";
        	   break;
           case QCIErr_CLOSE_HTTP_REQUEST_ERROR:
        	   desc = "close request fail";
        	   break;
           case QCIErr_ATTACH_HTTP_REQUEST_ERROR:
        	   desc = "attach request fail";
        	   break;
           case QCIErr_SERVICE_NETWORK_ERROR:
        	   desc = "service network error";
        	   break;
           
        }

        return desc;
    }
}
