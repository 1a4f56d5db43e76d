/*
 * Logs JSON text as an indented block: text starting with { or [ is re-serialised with a
 * four-space indent, anything else or unparsable text is kept as is, and the prefix plus each line
 * goes to logcat as its own debug entry starting with a box bar, between two LogSectionGuard
 * markers.
 */
package com.garretix.util.log;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonLogPrinter {

    /**
     * 格式化JSON日志输出，自动添加日志框
     *
     * @param tag    日志标签
     * @param json   JSON字符串或普通文本
     * @param prefix 日志前缀
     */
    public static void printJson(String tag, String json, String prefix) {
        try {
            // Leading whitespace before the bracket skips the formatting.
            if (json.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(json);
                json = jsonObject.toString(4);
            } else if (json.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(json);
                json = jsonArray.toString(4);
            }
        } catch (JSONException e) {
            // 解析失败时使用原始内容
        }

        LogSectionGuard.markSection(tag, true);
        String content = prefix + LogManager.LINE_SEPARATOR + json;
        String[] lines = content.split(LogManager.LINE_SEPARATOR);
        for (String line : lines) {
            Log.d(tag, "║ " + line);
        }
        LogSectionGuard.markSection(tag, false);
    }
}
