/*
 * Base type for server responses that Gson reads, holding a result code and an error message.
 * Whenever a code is set from a value, an exception or an HTTP status, the setters derive the
 * matching message from ErrorCodes.
 */
package com.garretix.cphone.core.model;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.api.collection.RequestOptions;

public class BaseResponse {
    @SerializedName("rtn")
    private  int resultCode;
    @SerializedName("err_msg")
    private String errorMessage;

    private RequestOptions callback;

    public BaseResponse(){
        resultCode=0;
        errorMessage="";
        this.callback=null;
    }
    public BaseResponse(int resultCode,String errorMessage){
        this.resultCode=resultCode;
        this.errorMessage=errorMessage;
        this.callback=null;
    }

    public BaseResponse setResultCode(int value){
        this.resultCode=value;
        this.errorMessage=ErrorCodes.getMessage(value);
        return  this;
    }
    public BaseResponse setError(Exception ex){
        resultCode=ErrorCodes.mapException(ex);
        errorMessage=ErrorCodes.getMessage(resultCode);
        return this;
    }

    public void setCallback(RequestOptions callback){
        this.callback=callback;
    }
    public BaseResponse setErrorCode(int httpCode){
        resultCode=ErrorCodes.mapHttpStatus(httpCode);
        errorMessage=ErrorCodes.getMessage(resultCode);
        return  this;
    }

    public  boolean isSuccess(){
        int value=getResultCode();
        // Treats 0, 211 and 213 as success. In the ErrorCodes table, 211 and 213 are the codes for
        // "App Already Exist" and "Upload Already Exist".
        return value==0||value==211||value ==213;
    }

    // codes between 1 and 99 are resolved from the server's error message
    public int getResultCode(){
        // Rewrites the stored code in place, so later calls see the mapped value. For example,
        // code 5 with the message "App Already Exist" becomes 211, and a message that is not in
        // the table gives 100.
        if(resultCode>0 && resultCode<100){
            resultCode=ErrorCodes.mapMessage(errorMessage);
        }
        return  resultCode;
    }

    public void updateResultCode(int value){
        this.resultCode=value;
        this.errorMessage=ErrorCodes.getMessage(value);
    }

    public String getErrorMessage(){
        // Normalises a null message, which Gson leaves when "err_msg" is null, to an empty string.
        if(errorMessage==null){
            errorMessage="";
        }
        return errorMessage;
    }


    @Override
    public String toString(){
        return  String.format("res(%d)  msg(%s)",getResultCode(),errorMessage);
    }
}
