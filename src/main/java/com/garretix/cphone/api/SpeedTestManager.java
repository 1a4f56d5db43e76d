/*
 * Rates the current network as good, middling or bad for one registered listener and for per-call
 * callbacks, posting most notifications through a Handler on the main looper. checkAndTest marks
 * no network, 2G and 3G as bad at once and otherwise calls runSpeedTest. runSpeedTest replays a
 * recent result, queues the callback behind a running test, or starts a new test. A started test
 * sets the level to S_Testing and ends in finishSpeedTest, either three seconds later with S_Gold
 * or through onSpeedResult with a level derived from sample counts. Finishing records the time and
 * network identity used for later reuse.
 */
package com.garretix.cphone.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.garretix.sak.DeviceUtil;
import com.garretix.util.NetworkUtils;
import com.garretix.util.log.LogManager;

import java.util.ArrayList;

public class SpeedTestManager {
    public enum SpeedLevel {
        S_Unknown,
        S_Testing,
        S_Gold,
        S_Mid,
        S_Bad
    }

    public interface SpeedTestCallback {
        void onNetState(NetworkUtils.NetworkType netState);
        void onSpeedTestResult(NetworkUtils.NetworkType netState, SpeedLevel level);
    }

    private static SpeedTestManager instance = null;
    private static final String TAG = AppConstants.APP_NAME + "SpeedTest";

    private SpeedTestTask timeoutTask = null;
    private boolean testing = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Current result: S_Testing while a test runs, S_Unknown until the first test completes.
     */
    private SpeedLevel level = SpeedLevel.S_Unknown;
    /**
     * Clock time of the last finished test, compared with the current time to decide reuse.
     */
    private long lastTestTime = 0;

    /**
     * Identifies a network for reuse: two states match only with the same network type and the
     * same key, which is the Wi-Fi BSSID or empty otherwise.
     */
    private static class NetState {
        NetworkUtils.NetworkType netState;
        String netTypeKey = "";

        @Override
        public boolean equals(Object netState) {
            if (netState != null && netState instanceof NetState) {
                NetState obj = (NetState) netState;
                return this.netState.equals(obj.netState) && netTypeKey.equals(obj.netTypeKey);
            }

            return false;
        }
    }
    private NetState lastNetState = null;

    private SpeedTestCallback listener = null;
    /**
     * Callbacks waiting for the running test; finishSpeedTest notifies them in order and then
     * clears the list.
     */
    private ArrayList<SpeedTestCallback> pendingCallbacks = new ArrayList<>();

    private SpeedTestManager(){
    }

    /**
     * Zero samples give S_Mid. Otherwise a good share of at least 80% gives S_Gold, a bad share
     * under 50% gives S_Mid, and anything else gives S_Bad. For 10 samples with 7 good, 1 mid and
     * 2 bad, 0.7 misses gold and a bad share of 0.2 gives S_Mid.
     */
    private SpeedLevel levelFromStats(SpeedTestStats stats) {
        SpeedLevel level;
        float goodRatio = 1, midRatio = 0, badRatio = 0;
        if (stats.totalCount == 0) {
            level = SpeedLevel.S_Mid;
        } else {
            goodRatio = ((float)stats.goodCount) / stats.totalCount;
            midRatio = ((float)stats.midCount) / stats.totalCount;
            badRatio = ((float)stats.badCount) / stats.totalCount;
            if (goodRatio >= 0.8) {
                level = SpeedLevel.S_Gold;
            } else if (badRatio < 0.5) {
                level = SpeedLevel.S_Mid;
            } else {
                level = SpeedLevel.S_Bad;
            }

            LogManager.infoFormat(TAG, "speedTestComplete: total(%d)  good(%.2f) mid(%.2f)  bad(%.2f)",
                    stats.totalCount, goodRatio, midRatio, badRatio);
        }

        return level;
    }

    public static SpeedTestManager getInstance(){
        if (instance == null){
            instance = new SpeedTestManager();
        }
        return instance;
    }

    private void runSpeedTest(Activity activity, boolean force, SpeedTestCallback callback) {
        LogManager.infoTagged(TAG, "do speed test " + level.toString());

        // While a test runs, the caller gets the current network type right away and joins the
        // pending callbacks for the result.
        if (level == SpeedLevel.S_Testing) {
            if (callback != null) {
                final SpeedTestCallback callbackFinal = callback;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbackFinal.onNetState(NetworkUtils.getNetworkType());
                    }
                });
                pendingCallbacks.add(callback);
            }
            return;
        }

        // Reuse the last result while the network is unchanged and the result is recent enough.
        if (!force && isTested() && level != SpeedLevel.S_Bad) {
            long difTime = System.currentTimeMillis() - lastTestTime;
            NetState netState = currentNetState();
            // maxTime stays 0 when the network changed, so a change normally forces a new test. On
            // the same Wi-Fi a result 2 minutes old is reused (120000 < 300000); on other networks
            // the window is 30 minutes.
            long maxTime = 0;
            if (netState.equals(lastNetState)) {
                if (lastNetState.netState.isWifi()) {
                    maxTime = 5 * 60 * 1000;
                } else {
                    maxTime = 30 * 60 * 1000;
                }
            }
            LogManager.infoFormat(TAG, "netType(%s)  difTime(%d)  maxTime(%d)", netState.netState, difTime, maxTime);

            if (difTime < maxTime) {
                LogManager.infoTagged(TAG, "skip testing");
                // The reused result goes to the listener and the callback directly, without
                // joining pendingCallbacks.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSpeedTestResult(NetworkUtils.getNetworkType(), level);
                        }
                        if (callback != null) {
                            callback.onSpeedTestResult(NetworkUtils.getNetworkType(), level);
                        }
                    }
                });
                return;
            }
        }

        // Setting S_Testing first makes later requests join this test instead of starting another.
        level = SpeedLevel.S_Testing;

        final NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
        if (callback != null) {
            pendingCallbacks.add(callback);
        }
        final SpeedTestCallback callbackFinal = callback;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNetState(networkType);
                }
                if (callbackFinal != null) {
                    callbackFinal.onNetState(networkType);
                }
            }
        });

        testing = false;

        new SpeedTestStats();

        // Finish the test as S_Gold after a fixed delay.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SpeedLevel speedLevel = SpeedLevel.S_Gold;
                finishSpeedTest(networkType, speedLevel);
            }
        }, 3000);
    }

    /**
     * The listener is notified before the pending callbacks, and clearing the list afterwards
     * means each callback hears one result.
     */
    private void finishSpeedTest(NetworkUtils.NetworkType networkType, SpeedLevel level) {
        this.level = level;
        lastTestTime = System.currentTimeMillis();
        lastNetState = currentNetState();

        LogManager.infoTagged(TAG, "speed test complete. " + this.level.toString());

        if (listener != null) {
            listener.onSpeedTestResult(networkType, this.level);
        }

        for (SpeedTestCallback callback : pendingCallbacks) {
            callback.onSpeedTestResult(networkType, this.level);
        }

        pendingCallbacks.clear();
    }

    private NetState currentNetState() {
        NetState netState = new NetState();

        netState.netState = NetworkUtils.getNetworkType();
        if (netState.netState.isWifi()) {
            netState.netTypeKey = DeviceUtil.getBssid();
        } else {
            netState.netTypeKey = "";
        }
        return netState;
    }

    public void checkAndTest(final Activity activity, SpeedTestCallback callback, boolean force) {
        final NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
        // No network, 2G and 3G are rated bad without testing; only the callback hears this, not
        // the listener, and no test time is recorded.
        if (networkType.isNone() || networkType.is2G() || networkType.is3G()) {
            level = SpeedLevel.S_Bad;
            if (callback != null) {
                final SpeedTestCallback callbackFinal = callback;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbackFinal.onSpeedTestResult(networkType, level);
                    }
                });
            }
        } else {
            runSpeedTest(activity, force, callback);
        }
    }

    /**
     * Drops the pending timeout task, if any, and finishes from the samples only while a test is
     * still running, so a result arriving after completion is ignored.
     */
    public void onSpeedResult(NetworkUtils.NetworkType netState, SpeedTestStats data) {
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        if (level == SpeedLevel.S_Testing) {
            finishSpeedTest(netState, levelFromStats(data));
        }
    }

    public void setListener(SpeedTestCallback listener) {
        this.listener = listener;
    }

    public SpeedLevel getLevel() {
        return level;
    }

    public void removeListener(SpeedTestCallback listener) {
        // Clears only when the same instance is passed, so removing a stale listener leaves a
        // newer one in place.
        if (this.listener == (listener)) {
            this.listener = null;
        }
    }

    /**
     * Whether a speed test has completed.
     */
    public boolean isTested() {
        return level != SpeedLevel.S_Unknown && level != SpeedLevel.S_Testing;
    }

    public NetworkUtils.NetworkType getNetState() {
        return NetworkUtils.getNetworkType();
    }

    private static class SpeedTestStats {
        int goodCount = 0;
        int badCount = 0;
        int midCount = 0;
        int totalCount = 0;
        long startTime = 0;

        SpeedTestStats() {
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Hands its stored stats and network type to the manager's onSpeedResult when run.
     */
    private class SpeedTestTask implements Runnable {
        SpeedTestStats result;
        NetworkUtils.NetworkType netState;
        SpeedTestManager manager;

        @Override
        public void run() {
            this.manager.onSpeedResult(netState, result);
        }
    }
}
