/*
 * Result holds a numeric result code and its text, which Gson serializes as "rtn" and "err_msg",
 * and it fills both through ResultDef. parseRes, parseException and parseHttpCode each turn their
 * input into a code, look up its description and return this, so calls can be chained. getRes
 * rewrites any code from 1 to 99 by matching the message against the server texts, so isSucceed
 * and canRetry see the remapped value. The owning Task is only held for callers to read back.
 */
package com.garretix.cphone.core.typedef;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.core.commondef.Task;

/***
 * 错误信息管理
 */
public class Result {

    private com.garretix.cphone.core.commondef.Task m_task = null;
    //返回值
    @SerializedName(value = "rtn")
    private int res = 0;
    //返回解释
    @SerializedName(value = "err_msg")
    private String msg = "";

    public Result() {
        res = ResultDef.Result_OK;
        msg = "";
    }

    public Result(int res, String msg) {
        this.res = res;
        this.msg = msg;
    }

    /**
     * Example: parseRes(207) sets msg to "Account Login Error" through ResultDef.getErrorDesc.
     */
    public Result parseRes(int nRes) {
        res = nRes;
        msg = ResultDef.getErrorDesc(res);
        return this;
    }

    public Result parseException(Exception e) {
        res = ResultDef.parseException(e);
        msg = ResultDef.getErrorDesc(res);
        return this;
    }

    public Result parseHttpCode(int nHttpCode) {
        res = ResultDef.parseHttpCode(nHttpCode);
        msg = ResultDef.getErrorDesc(res);
        return this;
    }

    public void reset(int nRes) {
        res = nRes;
        msg = ResultDef.getErrorDesc(res);
    }

    @Override
    public String toString() {
        return String.format("res(%d)  msg(%s)", getRes(), msg);
    }

    public boolean canRetry() {
        return (getRes() == ResultDef.Result_NetworkError);
    }

    public Result set(int nErrCode, String szErrMsg) {
        res = nErrCode;
        msg = szErrMsg;
        return this;
    }

    public boolean isSucceed() {
        // Codes 211 and 213 are "already exists" outcomes, and they count as success along with 0.
        return (getRes() == ResultDef.Result_OK || getRes() == ResultDef.Result_AppAlreadyExist || getRes() == ResultDef.Result_UploadAlreadyExists);
    }

    public int getRes() {

        // Codes 1 to 99 sit between Result_OK and the first client code. For example, res 5 with
        // msg "Request Too Fast" becomes 201, and an unmatched msg becomes 100. The new value is
        // stored, so later calls return it directly.
        if (res > 0 && res < 100) {

            //兼容处理：按服务器返回的消息解析错误码
            res = ResultDef.parseServerMsg(msg);
        }

        return res;
    }

    public String getMsg() {

        if (msg == null) {
            msg = "";
        }

        return msg;
    }

    public void setTask(com.garretix.cphone.core.commondef.Task ownerTask) {
        m_task = ownerTask;
    }

    public com.garretix.cphone.core.commondef.Task getTask() {
        return m_task;
    }
    
}
