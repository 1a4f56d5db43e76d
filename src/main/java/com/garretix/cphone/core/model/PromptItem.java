/*
 * One prompt text with its delay value, read from JSON. Its natural order puts larger delays
 * first, which is what PromptConfig relies on when it sorts.
 */
package com.garretix.cphone.core.model;

import com.google.gson.annotations.SerializedName;

public class PromptItem implements Comparable {
    @SerializedName("delay")
    public int delay;
    @SerializedName("prompt")
    public String prompt;
    PromptItem(int delay,String text){
        this.delay=delay;
        this.prompt=text;
    }
    public int compareDelay(PromptItem another) {
        // Reversed comparison: comparing 450 with 200 gives -1, so the larger delay sorts earlier.
        return (delay<another.delay)?1:((delay>another.delay)?-1:0);
    }

    @Override
    public int compareTo(Object another) {
        return compareDelay((PromptItem) another);
    }
}
