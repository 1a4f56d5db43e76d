/*
 * Holds the network-quality prompts for play: a list of delayed prompts and one smart-switch
 * prompt, both filled from JSON by Gson. update takes both from another instance and sorts the
 * list. The getters lazily install built-in defaults when a field is still null.
 */
package com.garretix.cphone.core.typedef;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayPrompt {
    @SerializedName("promptList")
    private ArrayList<PlayPromptInfo> promptList;
    @SerializedName("smartPrompt")
    private PlayPromptInfo smartPrompt;

    /**
     * A null argument changes nothing. Otherwise both fields are replaced, even with nulls, and
     * the list is sorted in place by descending delay, which also reorders the list still held by
     * the argument.
     */
    public void update(PlayPrompt playPrompt) {
        if (playPrompt == null) {
            return;
        }

        promptList = playPrompt.promptList;
        smartPrompt = playPrompt.smartPrompt;
        if (promptList != null) {
            Collections.sort(promptList);
        }
    }

    public PlayPromptInfo getSmartPrompt() {
        if (smartPrompt == null) {
            // Created once and cached, so later calls return the same default object.
            smartPrompt = new PlayPromptInfo(220, "当前网络状况不佳,已自动切换到流程模式");
        }

        return smartPrompt;
    }

    public List<PlayPromptInfo> getPromptList() {
        if (promptList == null) {
            promptList = new ArrayList<>();
            // The defaults are added already in descending delay order (450, then 200), matching
            // the order update produces.
            promptList.add(new PlayPromptInfo(450, "当前网络状况不佳,请检查网络"));
            promptList.add(new PlayPromptInfo(200, "当前网络状况不佳,建议你切换到流程模式"));
        }

        return promptList;
    }
}
