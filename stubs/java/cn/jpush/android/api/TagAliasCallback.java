package cn.jpush.android.api;

import java.util.Set;

/** Stand-in for the JPush SDK's TagAliasCallback (see JPushInterface). */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
