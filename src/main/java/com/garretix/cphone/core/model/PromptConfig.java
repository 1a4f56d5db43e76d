/*
 * Holds the prompt texts read from JSON, each tied to a delay value, plus an optional smart
 * prompt. Reading the list fills in two defaults if nothing was loaded, and updateFrom replaces
 * both fields from another config.
 */
package com.garretix.cphone.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PromptConfig {
    @SerializedName("promptList")
    private ArrayList<PromptItem> promptList;
    @SerializedName("smartPrompt")
    private PromptItem smartPrompt;

    public List<PromptItem> getPromptList() {
        // Applies only while no list has been loaded. The defaults are added in order of
        // decreasing delay, 450 then 200, which matches the order the sort would produce.
        if(promptList==null){
            promptList =new ArrayList<>();
            promptList.add(new PromptItem(450,"当前网络状况不佳,请检查网络"));
            promptList.add(new PromptItem(200,"当前网络状况不佳,建议你切换到流程模式"));
        }
        return promptList;
    }

    public void updateFrom(PromptConfig rule){
        if(rule!=null){
            promptList =rule.promptList;
            smartPrompt=rule.smartPrompt;
            // Sorts only when both a smart prompt and a list are present, using PromptItem's
            // descending delay order. Otherwise the list keeps the order it had in the JSON.
            if(smartPrompt!=null && promptList!=null){
                Collections.sort(promptList);
            }
        }
    }
}
