/*
 * Rates network quality for playback. It marks no network, 2G and 3G as bad at once; otherwise it
 * samples latency values from the QCInterface speed test for about four seconds and grades the
 * share of fast, medium and slow samples as gold, mid or bad. A single lazily created instance
 * holds the status, the last completion time and the network identity, which let a repeat request
 * reuse a recent result. Callers pass a SpeedTestEvent per request and may attach one more
 * standing handler; callbacks are delivered through the main-looper handler, and a request made
 * during a running test joins its callback list.
 */
package com.garretix.cphone.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import garvalix.QCInterface;
import garvalix.SpeedTest;

import com.garretix.sak.DeviceUtil;
import com.garretix.sak.NetUtil;
import com.garretix.corassist.Utils.klog.KLog;

import java.util.ArrayList;

public class NetworkDetector {

    private static NetworkDetector m_obj = null;
    private static final String LogTag = DataDef.LogTag + "SpeedTest";

    public static NetworkDetector getInstance() {
        if (m_obj == null) {
            m_obj = new NetworkDetector();
        }
        return m_obj;
    }

    /**
     * S_Unknown means there is no result yet or the test was stopped, and S_Testing marks a run in
     * progress. The other three values are results from calcNetworkStatus or from the early mobile
     * check in startSpeedTest.
     */
    public enum NetworkStatus {
        S_Unknown,
        S_Testing,
        S_Gold,
        S_Mid,
        S_Bad
    }


    private NetworkDetector() {
    }

    private TimeCheckRunnable m_timeCheckRunnable = null;

    private boolean m_testingEnd = false;
    /**
     * Bound to the main looper, so every posted callback and timer below runs on the main thread.
     */
    private Handler m_handler = new Handler(Looper.getMainLooper());
    private NetworkStatus m_enumStatus = NetworkStatus.S_Unknown;
    /**
     * Time of the last finished test; doSpeedTest compares it with the re-test interval.
     */
    private long m_lastCompleteTime = 0;

    /**
     * Network type and BSSID captured at the last completion; a different value forces a new test.
     */
    private NetworkInfo m_networkInfo = null;
    /**
     * Standing handler set by attachEventHandler. It is told when doSpeedTest starts or skips a
     * test and when a test completes.
     */
    private SpeedTestEvent m_eventHandler = null;
    /**
     * Per-call handlers waiting for the running test's result; the list is emptied on completion
     * or on stop.
     */
    private ArrayList<SpeedTestEvent> m_callbackList = new ArrayList<>();

    /**
     * Sampling window in milliseconds: 4000.
     */
    private static final int SpeedTestTime = 1000 * 4;

    public void startSpeedTest(Activity activity, SpeedTestEvent eventHandler) {
        startSpeedTest(activity, eventHandler, false);
    }

    /**
     * With force true the reuse check in doSpeedTest is bypassed. In the no-network, 2G or 3G
     * branch no test runs: the status becomes S_Bad and only the passed handler hears of it,
     * through a posted call, while the attached handler is not told.
     */
    public void startSpeedTest(Activity activity, final SpeedTestEvent eventHandler, boolean force) {
        final NetUtil.NetworkType networkType = NetUtil.getNetworkType();
        if (networkType.isNone() || networkType.is2G() || networkType.is3G()) {
            m_enumStatus = NetworkStatus.S_Bad;

            if (eventHandler != null)
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventHandler.onSpeedTestComplete(networkType, m_enumStatus);
                    }
                });
        }
        else {
            doSpeedTest(activity, force, eventHandler);
        }

    }

    /**
     * Cancels the native test only while one runs, resets the status to S_Unknown, and drops the
     * pending timer and the waiting handlers without notifying them.
     */
    public void stopSpeedTest() {
        if (m_enumStatus == NetworkStatus.S_Testing) {
            QCInterface.getInstance().stop_speedTest();

            m_enumStatus = NetworkStatus.S_Unknown;
        }

        if (m_timeCheckRunnable != null) {
            m_handler.removeCallbacks(m_timeCheckRunnable);
            m_timeCheckRunnable = null;
        }

        m_callbackList.clear();
    }

    public NetworkStatus getNetworkStatus() {
        return m_enumStatus;
    }

    public boolean isTesting() {
        return m_enumStatus == NetworkStatus.S_Testing;
    }

    /**
     * True once a result exists: gold, mid or bad.
     */
    public boolean isTestComplete() {
        return !(m_enumStatus == NetworkStatus.S_Unknown || m_enumStatus == NetworkStatus.S_Testing);
    }

    /**
     * With no result yet, only Wi-Fi may play. Otherwise anything but S_Bad may play, including a
     * test that is still running.
     */
    public boolean canPlay() {
        KLog.i(LogTag, "canPaly. status: " + m_enumStatus);

        boolean bRet = true;
        // 在非优解状态下, 仅wifi中播放
        if (m_enumStatus == NetworkStatus.S_Unknown) {
            NetUtil.NetworkType networkType = getNetworkType();
            if (networkType.isWifi()) {
                KLog.i(LogTag, "canPlay ?  true");
            }
            else {
                KLog.i(LogTag, "canPlay ?  false");
                bRet = false;
            }
        }
        else {
            // 仅在网络状态为差时, 不能进入测试
            bRet = m_enumStatus != NetworkStatus.S_Bad;
            KLog.i(LogTag, "canPlay ?  " + bRet);
        }

        return bRet;
    }

    public NetUtil.NetworkType getNetworkType() {
        final NetUtil.NetworkType networkType = NetUtil.getNetworkType();
        return networkType;
    }

    /**
     * Handles three cases. A test is already running, so the caller joins its callback list. A
     * recent result exists on the same network, so it is reported again without testing. Otherwise
     * a new test starts.
     */
    private void doSpeedTest(Activity activity, boolean force, final SpeedTestEvent eventHandler) {

        KLog.i(LogTag, "do speed test " + m_enumStatus.toString());

        if (m_enumStatus == NetworkStatus.S_Testing) {
            // The begin callback is posted at once; completion comes later from onTestComplete
            // with the running test's result.
            if (eventHandler != null) {

                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventHandler.onSpeedTestBegin(NetUtil.getNetworkType());
                    }
                });

                m_callbackList.add(eventHandler);
            }
        }
        else {
            long maxTime = 0;

            // 测试完成且网络状态不差时, 不检测网络
            if (!force && isTestComplete() && m_enumStatus != NetworkStatus.S_Bad) {
                long difTime = System.currentTimeMillis() - m_lastCompleteTime;

                NetworkInfo networkInfo = GetNetworkInfo();

                // 网络不能改变
                if (networkInfo.equals(m_networkInfo)) {
                    if (m_networkInfo.networkType.isWifi()) {
                        maxTime = 5 * 60 * 1000; // 5 分钟后再检测速度
                    }
                    else {
                        maxTime = 30 * 60 * 1000; // 半小时后再检测速度
                    }
                }

                KLog.fi(LogTag, "netType(%s)  difTime(%d)  maxTime(%d)", networkInfo.networkType, difTime, maxTime);

                if (difTime < maxTime) {
                    KLog.i(LogTag, "skip testing");
                    // The skip path notifies the attached and the passed handler, but it does not
                    // add the passed one to the callback list.
                    m_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (m_eventHandler != null)
                                m_eventHandler.onSpeedTestComplete(NetUtil.getNetworkType(), m_enumStatus);

                            if (eventHandler != null)
                                eventHandler.onSpeedTestComplete(NetUtil.getNetworkType(), m_enumStatus);
                        }
                    });
                    return;
                }
            }

            // From here the status reads S_Testing, so later requests take the joining branch
            // until onTestComplete or stopSpeedTest changes it.
            m_enumStatus = NetworkStatus.S_Testing;

            final NetUtil.NetworkType networkType = NetUtil.getNetworkType();

            if (eventHandler != null) {
                m_callbackList.add(eventHandler);
            }

            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    if (m_eventHandler != null)
                        m_eventHandler.onSpeedTestBegin(networkType);

                    if (eventHandler != null) {
                        eventHandler.onSpeedTestBegin(networkType);
                    }
                }
            });

            // Reset before sampling so that only the first of the watchdog and the late-sample
            // post ends this run.
            m_testingEnd = false;

            // Its beginTime starts the window, and the record's identity ties the timers to this
            // run.
            final PingRecord pingRecord = new PingRecord();

            // Watchdog after 4000 ms. It acts only if the run has not ended and the pending
            // TimeCheckRunnable still belongs to this record, so it leaves a stopped or newer run
            // alone.
            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (!m_testingEnd && m_timeCheckRunnable != null && m_timeCheckRunnable.pingRecord == pingRecord) {
                        m_testingEnd = true;
                        QCInterface.getInstance().stop_speedTest();
                        onTestComplete(networkType, pingRecord);
                    }
                }
            }, SpeedTestTime);

            QCInterface.getInstance().speedTest(new SpeedTest() {

                @Override
                public void connectFail() {
                }

                @Override
                public void testInfo(String s) {
                }

                @Override
                public void onData(long value) {
                    // Latency up to 120 counts as good, above 120 and below 1200 as mid, and the
                    // rest as bad; for example 80, 300 and 1500 land one in each. Since 120 itself
                    // is caught as good, it never reaches the mid test.
                    boolean bGood = value <= 120;
                    if (bGood) {
                        ++pingRecord.goodFrame;
                    }
                    else if (value >= 120 && value < 1200) {
                        ++pingRecord.midFrame;
                    }
                    else {
                        ++pingRecord.badFrame;
                    }

                    ++pingRecord.total;

                    // A sample that arrives after the window ends the run through the handler;
                    // m_testingEnd keeps a second post from ending it again.
                    if (System.currentTimeMillis() - pingRecord.beginTime > SpeedTestTime) {

                        m_handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!m_testingEnd) {
                                    m_testingEnd = true;
                                    QCInterface.getInstance().stop_speedTest();
                                    onTestComplete(networkType, pingRecord);
                                }
                            }
                        });
                    }
                }

            }, activity);

            // Third completion path at the same 4000 ms. It is stored so that onTestComplete and
            // stopSpeedTest can cancel it and the watchdog can match its record.
            m_timeCheckRunnable = new TimeCheckRunnable(networkType, pingRecord);
            m_handler.postDelayed(m_timeCheckRunnable, SpeedTestTime);
        }
    }

    /**
     * Grades by fractions of total. Example: 10 samples with 7 good, 1 mid and 2 bad give 0.7 good
     * (under 0.8) and 0.2 bad (under 0.5), so S_Mid; 8 good gives S_Gold; 4 good and 5 bad gives
     * S_Bad. The mid fraction only goes to the log.
     */
    private NetworkStatus calcNetworkStatus(PingRecord pingRecord)
    {
        NetworkStatus enumStatus;

        if(pingRecord.total == 0)
        {
            // 无数据, 不能判断, 按中等网络处理
            enumStatus = NetworkStatus.S_Mid;
        }
        else {
            float goodFrame = pingRecord.goodFrame / (float) pingRecord.total;
            float midFrame = pingRecord.midFrame / (float) pingRecord.total;
            float badFrame = pingRecord.badFrame / (float) pingRecord.total;

            // 80%网络延时在120ms内, 采用优速方案
            if (goodFrame >= .8f) {
                enumStatus = NetworkStatus.S_Gold;
            }
            else {
                // 差网络小于50%, 采用中速方案
                if (badFrame < 0.5f) {
                    enumStatus = NetworkStatus.S_Mid;
                }
                // 差网络不小于50%, 采用专线模式
                else {
                    enumStatus = NetworkStatus.S_Bad;
                }
            }

            KLog.fi(LogTag, "speedTestComplete: total(%d)  good(%.2f) mid(%.2f)  bad(%.2f)", pingRecord.total, goodFrame, midFrame, badFrame);
        }

        return enumStatus;
    }

    /**
     * Always cancels the pending timer, but does the rest only while the status is S_Testing, so a
     * second call after a run finishes changes nothing. The saved time and network identity feed
     * the reuse check in doSpeedTest. The attached handler is told first, then each waiting
     * handler, and then the list is cleared.
     */
    public void onTestComplete(NetUtil.NetworkType networkType, PingRecord pingRecord)
    {
        if (m_timeCheckRunnable != null) {
            m_handler.removeCallbacks(m_timeCheckRunnable);
            m_timeCheckRunnable = null;
        }

        if (m_enumStatus == NetworkStatus.S_Testing){
            m_enumStatus = calcNetworkStatus(pingRecord);

            m_lastCompleteTime = System.currentTimeMillis();

            m_networkInfo = GetNetworkInfo();

            KLog.i(LogTag, "speed test complete. " + m_enumStatus.toString());

            if (m_eventHandler != null)
                m_eventHandler.onSpeedTestComplete(networkType, m_enumStatus);

            for (SpeedTestEvent event : m_callbackList) {
                event.onSpeedTestComplete(networkType, m_enumStatus);
            }

            m_callbackList.clear();
        }
    }

    /**
     * Sample counts for one run; total equals the sum of the three counters.
     */
    private static class PingRecord
    {
        int goodFrame = 0;
        int badFrame = 0;
        int midFrame = 0;

        int total = 0;

        long beginTime = 0;

        PingRecord()
        {
            beginTime =System.currentTimeMillis();
        }
    }

    /**
     * Ends the run it was created for when its delay elapses. It carries that run's record so the
     * watchdog can tell runs apart.
     */
    private class TimeCheckRunnable implements Runnable {

        final NetUtil.NetworkType networkType;
        final PingRecord pingRecord;

        TimeCheckRunnable(NetUtil.NetworkType networkType, PingRecord pingRecord) {
            this.networkType = networkType;
            this.pingRecord = pingRecord;
        }

        @Override
        public void run() {
            onTestComplete(networkType, pingRecord);
        }
    }

    /**
     * The BSSID is read only for Wi-Fi and left empty otherwise, so two mobile snapshots compare
     * by network type alone.
     */
    private NetworkInfo GetNetworkInfo() {
        NetworkInfo networkInfo = new NetworkInfo();

        networkInfo.networkType = NetUtil.getNetworkType();

        if (networkInfo.networkType.isWifi()) {
            networkInfo.bssid = DeviceUtil.getBssid();
        }
        else {
            networkInfo.bssid = "";
        }

        return networkInfo;
    }

    private static class NetworkInfo {
        NetUtil.NetworkType networkType;
        String bssid = "";

        /**
         * Equal when both the network type and the BSSID match; in this class it is used only
         * against the last snapshot.
         */
        @Override
        public boolean equals(Object o) {
            boolean bSame = false;

            if (o != null && o instanceof NetworkInfo) {
                NetworkInfo t = (NetworkInfo) o;

                bSame = this.networkType.equals(t.networkType) && this.bssid.equals(t.bssid);
            }

            return bSame;
        }
    }

    /**
     * Only one standing handler is kept; attaching replaces the previous one.
     */
    public void attachEventHandler(SpeedTestEvent eventHandler) {
        m_eventHandler = eventHandler;
    }

    /**
     * Clears the handler only when the same instance is given, so a stale detach cannot remove a
     * newer handler.
     */
    public void detachEventHandler(SpeedTestEvent eventHandler) {
        if (m_eventHandler == eventHandler) {
            m_eventHandler = null;
        }
    }

    public interface SpeedTestEvent {
        void onSpeedTestBegin(NetUtil.NetworkType networkType);

        void onSpeedTestComplete(NetUtil.NetworkType networkType, NetworkStatus status);
    }
}
