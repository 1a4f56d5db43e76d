/*
 * Asks the server to send an SMS code for the user name given through set, which must be called
 * before execute. Listeners get a null payload regardless of the outcome; a failure also reports
 * an event.
 */
package com.garretix.cphone.core.data;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.typedef.Result;

class TaskRequestSmsCode extends TaskBase<Void> {

    private String userName;

    @Override
    protected void onRequestComplete(Result res) {
        if (!res.isSucceed()) {
            reportEvent("Request_GetSmsFail");
        }

        SmsCodeResult result = (SmsCodeResult) res;

        fireComplete(res, null);
    }

    TaskRequestSmsCode set(String userName) {
        this.userName = userName;
        return this;
    }

    @Override
    protected String getUrl() {
        return UrlConfig.smsCodeUrl();
    }

    private int request() {
        reportEvent("Request_GetSms");
        return newRequest().add("username", userName)
                .request(SmsCodeResult.class, this);
    }

    @Override
    protected void doExecute() {
        request();
    }

    static class SmsCodeResult extends Result {
        @SerializedName(value = "checkname")
        String smsCode;
    }


}
