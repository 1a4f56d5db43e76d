/*
 * Keeps app-wide playback, connection, touch and view state in one instance, created on the first
 * getInstance call. The enabled flag is static, so setEnabled changes it for every holder.
 */
package garvalix;

import android.os.Handler;

public class AppState {

    private static AppState instance = null;
    private String streamUrl = null;
    private String serverHost = null;
    private String clientId = null;
    private int errorCode = 0;
    private String statusText = "";
    private long lastEventTime = 0;
    private int retryCount = 0;
    private boolean paused = false;
    private boolean muted = false;
    private boolean fullscreen = false;
    private boolean locked = false;
    /**
     * The no-argument Handler binds to the looper of the thread that first builds the instance, so
     * that first getInstance call must run on a thread with a Looper.
     */
    private Handler handler = new Handler();
    private float touchX = 0;
    private float touchY = 0;
    private long touchTime = 0;
    private boolean dragging = false;
    private boolean inBackground = false;
    private boolean visible = true;
    private int orientation = 0;
    public static boolean enabled = true;

    public static AppState getInstance() {
        if (instance == null ) {
            instance = new AppState();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
