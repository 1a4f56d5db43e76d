/*
 * Holds one server message: dialog and notification texts, an icon, a command name and an optional
 * detail URL, plus the AppFilter conditions it inherits. Fields are filled by Gson from the
 * annotated keys or through the setters.
 */
package com.garretix.cphone.message;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.garretix.sak.HashUtil;

public class MessageInfo extends AppFilter {

    @SerializedName("id")
    private String messageId = "";

    /** 内容中的图标 */
    @SerializedName("icon")
    private String icon = "";

    /** 内容本身的命令 */
    @SerializedName("cmd")
    private String cmd = "";

    /** 对话框标题 */
    @SerializedName("title")
    private String title = "";

    /** 对话框 正文 */
    @SerializedName("content")
    private String content = "";


    @SerializedName("notifyTitle")
    private String notifyTitle = "";


    @SerializedName("notifyContent")
    private String notifyContent = "";


    /** 详情地址 */
    @SerializedName("detailUrl")
    private String detailUrl = "";


    public MessageInfo(String cmd) {
        this.cmd = cmd;
    }


    /**
     * A message with no command is never enabled, in addition to all the AppFilter checks.
     */
    @Override
    public boolean isEnabled() {
        return super.isEnabled() && !TextUtils.isEmpty(cmd);
    }


    public void setMessageId(String val) {
        this.messageId = val;
    }

    public void setTitle(String val) {
        this.title = val;
    }

    public void setContent(String val) {
        this.content = val;
    }

    /**
     * This checks the raw field, so it is false until a server id is set or getMessageId has
     * derived one.
     */
    public boolean hasMessageId() {
        return !TextUtils.isEmpty(messageId);
    }

    /**
     * Only http and https links count, matched case-insensitively, and other schemes are treated
     * as no URL.
     */
    public boolean hasDetailUrl() {
        if (!TextUtils.isEmpty(detailUrl)) {
            String uri = detailUrl.toLowerCase();
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                return true;
            }
        }

        return false;
    }


    public String getIcon() {
        return icon;
    }

    public String getCmd() {
        return cmd;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * Falls back to the dialog title when no separate notification title is given;
     * getNotifyContent does the same with the content.
     */
    public String getNotifyTitle() {
        return TextUtils.isEmpty(notifyTitle) ? title : notifyTitle;

    }

    public String getNotifyContent() {
        return TextUtils.isEmpty(notifyContent) ? content : notifyContent;
    }

    public String getDetailUrl() {
        return detailUrl;
    }


    /**
     * Without a server id, HashUtil.getMd5 of the content becomes the id and is stored. Later
     * calls return that same value even if the content changes. ShowMsgCommand compares this id
     * against the last shown one.
     */
    public String getMessageId() {
        if (TextUtils.isEmpty(messageId)) {
            messageId = HashUtil.getMd5(content);
        }
        return messageId;
    }
}
