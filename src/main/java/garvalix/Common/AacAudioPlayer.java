/*
 * Plays a stream of AAC packets as PCM audio through three threads of work. push runs on the
 * caller's thread: it can track a per-second byte rate, and it adds each packet to a queue capped
 * at five that drops the oldest. A decode thread started by start takes one packet about every 10
 * ms, feeds it to a MediaCodec decoder and moves the decoded PCM into a second capped list. A
 * Timer task, also every 10 ms, hands the oldest PCM chunk to an OpenSLAgent. stop relies on the
 * timer, thread and agent that start creates, so start must come first.
 */
package garvalix.Common;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;

import garvalix.SurfacePlayer;

import com.garretix.sdk.common.PlayStats;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

public class AacAudioPlayer {
    DataInputStream input = null;

    /**
     * These fields hold push's byte-rate window. lastRateTime is the window start in uptime
     * milliseconds, with 0 meaning not yet started. bytesInWindow adds up packet sizes, and
     * bytesPerSecond holds the total of the last completed window.
     */
    private long lastRateTime = 0;
    private int bytesInWindow = 0;
    private int bytesPerSecond = 0;

    private Timer timer;
    private Object queueLock = new Object();
    private Thread decodeThread = null;
    /**
     * The decode thread reads this on each pass, while start and stop set it from another thread,
     * hence volatile.
     */
    volatile boolean stopped = false;
    private Object pcmLock = new Object();
    /**
     * Decoded PCM chunks in arrival order, guarded by pcmLock; the decode thread appends and the
     * timer task removes from the front.
     */
    private ArrayList<byte[]> pcmBuffers = new ArrayList<byte[]>();
    final Semaphore frameSignal = new Semaphore(0);
    /**
     * Encoded packets waiting for the decode thread, guarded by queueLock.
     */
    private List<Packet> packetQueue = new ArrayList<Packet>();


    /**
     * Keeps at most five packets. When five are already waiting, the oldest is dropped first, so a
     * slow decoder loses the stalest audio instead of building up delay.
     */
    private void enqueue(Packet p) {
        synchronized(queueLock) {
            if (packetQueue.size() >= 5) {
                packetQueue.remove(0);
            }
            packetQueue.add(p);
        }
    }

    /**
     * Returns the oldest queued packet, or null when the queue is empty, which the decode loop
     * treats as nothing to feed on this pass.
     */
    private Packet dequeue() {
        Packet ret = null;

        synchronized(queueLock) {
            if (packetQueue.size() > 0) {
                ret = packetQueue.remove(0);

            }
        }

        return ret;
    }

    /**
     * Runs on the decode thread until stopped is set, then stops and releases the decoder. Each
     * pass feeds at most one packet, drains every output buffer that is ready, and sleeps so that
     * a pass lasts about 10 ms.
     */
    private void decodeLoop() {
        MediaCodec decoder = null;

        try {
            decoder = MediaCodec.createDecoderByType("audio/mp4a-latm");
        } catch (IOException e) {
            e.printStackTrace();
        }

        MediaFormat mediaFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2);
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 48000);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, 2);

        decoder.configure(mediaFormat, null, null, 0);
        decoder.start();

        boolean bFirst = true;

        while (!stopped) {
            try {
                long now = System.currentTimeMillis();

                Packet p = dequeue();

                try {
                    if (p != null) {
                        byte[] aacEncodedData = p.getData();

                        ByteBuffer[] dataInputBuffers = decoder.getInputBuffers();
                        // A timeout of -1 waits until the codec frees an input buffer, so the pass
                        // blocks while the decoder is full.
                        int dataInputBufferIndex = decoder.dequeueInputBuffer(-1);
                        if (dataInputBufferIndex >= 0) {
                            ByteBuffer dataInputBuffer = dataInputBuffers[dataInputBufferIndex];
                            dataInputBuffer.clear();
                            // The first two bytes of each packet are skipped and the rest is
                            // copied, so a 302-byte packet puts 300 bytes into the codec.
                            if (dataInputBuffer.capacity() > aacEncodedData.length - 2) {
                                dataInputBuffer.put(aacEncodedData, 2, aacEncodedData.length - 2);

                                if (bFirst) {
                                    bFirst = false;

                                    decoder.queueInputBuffer(dataInputBufferIndex, 0,
                                            aacEncodedData.length - 2, p.getTimestamp(), 0);
                                } else {
                                    decoder.queueInputBuffer(dataInputBufferIndex, 0,
                                            aacEncodedData.length - 2, p.getTimestamp(), 0);
                                }
                            } else {
                                // When the payload does not fit, an empty buffer is queued so that
                                // the dequeued index still goes back to the codec; the packet's
                                // audio is dropped.
                                decoder.queueInputBuffer(dataInputBufferIndex, 0, 0, p.getTimestamp(), 0);
                            }
                        }
                    }

                    ByteBuffer[] audioOutputBuffers = decoder.getOutputBuffers();

                    MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();

                    // A timeout of 0 polls without waiting. The loop drains every output that is
                    // ready now, and later outputs are picked up on a following pass.
                    int audioOutputBufferIndex = decoder.dequeueOutputBuffer(audioBufferInfo, 0);

                    while (audioOutputBufferIndex >= 0) {

                        ByteBuffer audioOutputBuffer = audioOutputBuffers[audioOutputBufferIndex];
                        // Position and limit restrict the read to the valid region the codec
                        // reported, so exactly size bytes are copied.
                        audioOutputBuffer.position(audioBufferInfo.offset);
                        audioOutputBuffer.limit(audioBufferInfo.offset + audioBufferInfo.size);

                        byte[] pcmBuffer = new byte[audioBufferInfo.size];
                        audioOutputBuffer.get(pcmBuffer);

                        synchronized(pcmLock) {
                            // The list is trimmed before adding, so it holds at most six chunks;
                            // when playback falls behind, the oldest PCM is discarded.
                            if (pcmBuffers.size() > 5) {
                                pcmBuffers.remove(0);
                            }
                            pcmBuffers.add(pcmBuffer);
                        }

                        decoder.releaseOutputBuffer(audioOutputBufferIndex, false);

                        audioOutputBufferIndex = decoder.dequeueOutputBuffer(audioBufferInfo, 0);

                    }

                } catch (Exception e1) {
                    // Failures while feeding or draining are recorded in the play statistics, and
                    // the loop goes on with the next packet.
                    PlayStats.getInstance().setAudioDecodeErr(e1.toString());
                }

                long delta = System.currentTimeMillis() - now;

                // Pads each pass to 10 ms: a pass that took 3 ms sleeps 7 ms, and one that took 12
                // ms does not sleep at all.
                long interval = 10L - delta;
                if (interval > 0) {
                    StreamUtil.sleepMs(interval);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        try {
            decoder.stop();
            decoder.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void start() {

        // The agent is created first because the timer task writes to it from its first run at
        // delay 0.
        agent = new OpenSLAgent();
        agent.start();

        stopped = false;

        decodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                AacAudioPlayer.this.decodeLoop();
            }
        });

        decodeThread.start();

        timer = new Timer();

        // The chunk is removed only when writeAudio does not return -1, so a refused chunk is
        // retried on the next tick. Peek, write and removal all happen under pcmLock, so the
        // decode thread cannot trim the list in between.
        TimerTask feedTask = new TimerTask() {
            @Override
            public void run() {
                byte[] data = null;
                synchronized(pcmLock) {
                    if (pcmBuffers.size() > 0) {
                        data = pcmBuffers.get(0);
                    }

                    if (data != null) {
                        if (agent.writeAudio(data) != -1) {
                            pcmBuffers.remove(0);
                        }
                    }
                }
            }
        };

        timer.schedule(feedTask, 0, 10);
    }

    /**
     * When SurfacePlayer.enabled is set, the window rolls over on the first push at least 1000 ms
     * after it began. For example, 40 packets of 500 bytes within that second leave bytesPerSecond
     * at 20000, and the current packet starts the new window.
     */
    public void push(Packet p) {
        if (SurfacePlayer.enabled) {
            if (lastRateTime == 0) {
                lastRateTime = SystemClock.uptimeMillis();
            }
            else {
                long delta = SystemClock.uptimeMillis() - lastRateTime;
                if (delta >= 1000L) {
                    bytesPerSecond = bytesInWindow;
                    lastRateTime = SystemClock.uptimeMillis();

                    bytesInWindow = 0;
                }
            }

            bytesInWindow += p.getData().length;
        }

        enqueue(p);
    }

    OpenSLAgent agent;

    /**
     * The timer is cancelled first so no more PCM is written. The decode thread then gets up to 10
     * checks 20 ms apart, about 200 ms, to leave its loop before the agent is stopped.
     */
    public void stop() {
        stopped = true;

        timer.cancel();

        for (int i = 0; i < 10; i++) {
            try {
                if (!decodeThread.isAlive()) {
                    break;
                }
            } catch (Exception e) {
            }
            StreamUtil.sleepMs(20L);
        }

        agent.stop();

        decodeThread = null;
    }

    /**
     * Drops the oldest packets until at most five remain, taking queueLock for each removal.
     */
    public void trimQueue() {
        if (packetQueue.size() >= 6) {
            while (packetQueue.size() >= 6) {
                synchronized(queueLock) {
                    packetQueue.remove(0);
                }
            }
        }
    }
}
