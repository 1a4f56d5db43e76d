/*
 * Holds one cloud command's payload, mapped from JSON keys. It inherits AppFilter's targeting, and
 * isEnable also requires a non-empty command name. The getters supply fallbacks: notification
 * title and content fall back to the dialog title and content, and a missing id is derived from
 * the content. hasDetailUrl accepts only http or https links in any letter case.
 */
package com.garretix.cphone.cloudCmd;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.garretix.sak.HashUtil;

public class CmdInfo extends AppFilter {

    @SerializedName("cmd")
    private String cmdName = "";

    @SerializedName("id")
    private String cmdId = "";

    @SerializedName("icon")
    private String icon = "";

    @SerializedName("title")
    private String title = "";

    @SerializedName("content")
    private String content = "";

    @SerializedName("notifyTitle")
    private String notifyTitle = "";

    @SerializedName("notifyContent")
    private String notifyContent = "";

    @SerializedName("detailUrl")
    private String detailUrl = "";


    /**
     * The constructor sets only the name; every other field starts as an empty string.
     */
    public CmdInfo(String name) {
        this.cmdName = name;
    }

    @Override
    public boolean isEnable() {
        return super.isEnable() && !TextUtils.isEmpty(cmdName);
    }

    @Override
    public void debugUpdate() {
        super.debugUpdate();
    }

    public boolean hasCmdId() {
        return !TextUtils.isEmpty(cmdId);
    }

    public void setCmdId(String cmdId) {
        this.cmdId = cmdId;
    }

    // falls back to the content's MD5 when no id was given
    public String getCmdId() {

        // The computed hash is stored in cmdId. After the first call, hasCmdId returns true, and
        // later changes to content no longer change the id.
        if (TextUtils.isEmpty(cmdId)) {
            cmdId = HashUtil.getMd5(content);
        }
        return cmdId;
    }

    public boolean hasDetailUrl() {
        boolean has = false;
        if (!TextUtils.isEmpty(detailUrl)) {
            String url = detailUrl.toLowerCase();
            // Only the scheme prefix is tested, on a lower-cased copy; getDetailUrl still returns
            // the original string.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                has = true;
            }
        }
        return has;
    }

    public void setIcon(final String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setCmdName(final String name) {
        this.cmdName = name;
    }

    public String getCmdName() {
        return this.cmdName;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setContent(final String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    public void setNotifyTitle(final String content) {
        this.notifyTitle = content;
    }

    public String getNotifyTitle() {
        return TextUtils.isEmpty(notifyTitle) ? title : notifyTitle;
    }

    public void setNotifyContent(final String content) {
        this.notifyContent = content;
    }

    public String getNotifyContent() {
        return TextUtils.isEmpty(notifyContent) ? content : notifyContent;
    }

    public void setDetailUrl(final String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getDetailUrl() {
        return this.detailUrl;
    }
}
