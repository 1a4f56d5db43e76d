package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the JPush push SDK's JPushInterface (no registry serves this API). There is no push
 * service here: init only marks the SDK started, and setAliasAndTags keeps the alias and tags it was
 * given (tests read them from lastAlias/lastTags) and answers through the callback.
 */
public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    /** Result code for a call made before init. */
    public static final int ERROR_NOT_INITED = 6001;

    public static volatile boolean debugMode;
    public static volatile boolean inited;
    public static volatile String lastAlias;
    public static volatile Set<String> lastTags = Collections.emptySet();

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        inited = true;
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        int code = 0;
        if (inited) {
            lastAlias = alias;
            lastTags = tags == null ? Collections.<String>emptySet() : new HashSet<>(tags);
        } else {
            code = ERROR_NOT_INITED;
        }
        if (callback != null) {
            callback.gotResult(code, alias, tags);
        }
    }
}
