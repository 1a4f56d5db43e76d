/*
 * Pairs a prompt text with its delay, and orders prompts so that larger delays come first.
 */
package com.garretix.cphone.core.typedef;

import com.google.gson.annotations.SerializedName;

public class PlayPromptInfo implements Comparable<PlayPromptInfo> {
    @SerializedName("delay")
    public int delay;
    @SerializedName("prompt")
    public String prompt;

    PlayPromptInfo(int delay, String prompt) {
        this.delay = delay;
        this.prompt = prompt;
    }

    // sorts by descending delay
    @Override
    public int compareTo(PlayPromptInfo another) {
        // For 450 versus 200 this returns -1, so 450 sorts ahead; equal delays return 0 and keep
        // their order under Collections.sort.
        return (delay < another.delay) ? 1 : ((delay > another.delay) ? -1 : 0);
    }
}
