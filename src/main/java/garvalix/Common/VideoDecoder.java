/*
 * Decodes a queue of H.264 packets onto the player's surface with MediaCodec. push records
 * per-second frame and byte counts, adds each packet to an unbounded queue and releases one
 * semaphore permit per packet. The thread created by start takes a permit and calls decodeFrame
 * once for each packet. A packet starting 0x17 0x00 carries the parameter sets: it is parsed for
 * the picture size, the codec is reset to that size, and the sets are queued as codec config.
 * Other packets are converted to start-code form and queued, and decoded frames are rendered to
 * the surface; packets that arrive before the first config packet are dropped.
 */
package garvalix.Common;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import garvalix.SurfacePlayer;

import com.garretix.sdk.common.PlayStats;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Semaphore;

public class VideoDecoder {
    private StreamUtil.SpsInfo sps;

    private int fps = 0;
    private int frameCount = 0;
    private long lastFrameTime = 0;
    private long fpsWindowStart = 0;
    private int windowBytes = 0;
    private int lastWindowBytes = 0;
    /**
     * The largest per-second byte total seen since the first push.
     */
    private long peakBytes = 0;

    private Object lock = new Object();

    private Timer timer = new Timer();

    private  MediaCodec codec = null;

    private int width = 0, height = 0;
    private SurfacePlayer player = null;
    /**
     * Set when a new configuration is parsed, and cleared once the player has been told the new
     * size on the next packet starting 0x17 0x01.
     */
    private boolean configPending = false;

    private List<Packet> packetQueue;

    /**
     * Idle decoders waiting to be configured. resetCodec puts the active one back here and takes
     * the first entry, so the pool and codec together hold the one decoder the constructor
     * creates.
     */
    private ArrayList<MediaCodec> codecPool = new ArrayList<MediaCodec>();
    private Thread decodeThread = null;
    /**
     * Counts queued packets not yet taken by the decode thread.
     */
    final Semaphore frameSignal = new Semaphore(0);

    /**
     * Checked by the decode loop and before every queueInputBuffer, so stop halts feeding even
     * partway through a frame.
     */
    private volatile boolean running = false;

    public VideoDecoder(SurfacePlayer player) {
        this.player = player;
        this.player.getHolder().setKeepScreenOn(true);
        this.player.buildLayer();

        packetQueue = new ArrayList<Packet>();

        for (int i = 0; i < 1; i++) {
            try {
                codecPool.add(MediaCodec.createDecoderByType("video/avc"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The permit is released under the same lock as the add, so each permit matches a packet that
     * is already in the queue.
     */
    private void enqueue(Packet p) {
        synchronized (lock) {
            packetQueue.add(p);
            frameSignal.release();
        }
    }

    /**
     * Handles one packet using at most one input buffer, then renders every output frame that is
     * ready. Exceptions are printed and recorded in the play statistics, so a bad packet does not
     * end the thread.
     */
    private void decodeFrame() {
        if (!running) {
            return;
        }

        Packet p = dequeue();

        try {
            if (p != null) {
                byte[] data = p.getData();

                // The parameter-set packet is converted twice: here to parse the size and reset
                // the codec, and below to feed the same bytes to the newly started codec.
                if (data[0] == 0x17 && data[1] == 0x00) {
                    byte[] param = StreamUtil.convertParams(data);
                    parseConfig(param);

                    width = sps.width;
                    height = sps.height;

                    resetCodec();
                }

                if (codec == null) {
                    return;
                }

                ByteBuffer[] inputBuffers = codec.getInputBuffers();

                int inputBufferIndex = codec.dequeueInputBuffer(-1);
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];

                    inputBuffer.clear();

                    if (data[0] == 0x17 && data[1] == 0x00) {
                        byte[] param = StreamUtil.convertParams(data);
                        inputBuffer.put(param);
                        if (running) {
                            // Every input uses presentation time 0; the CODEC_CONFIG flag marks
                            // these bytes as setup data, not a frame.
                            codec.queueInputBuffer(inputBufferIndex, 0, param.length, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                        }
                    } else {
                        if (data[0] == 0x17 && data[1] == 0x01) {
                            if (configPending) {
                                player.onVideoSizeChanged(sps.width, sps.height);

                                configPending = false;
                            }
                        }

                        // A payload with an out-of-range length becomes a bare four-byte start
                        // code, so the input buffer is still queued back to the codec.
                        byte[] data1 = StreamUtil.toAnnexB(data);

                        if (data1 == null) {
                            data1 = new byte[]{0, 0, 0, 1};
                        }

                        inputBuffer.put(data1);

                        if (running) {
                            // Every frame is queued with the sync-frame flag, whatever its type.
                            codec.queueInputBuffer(inputBufferIndex, 0, data1.length, 0, MediaCodec.BUFFER_FLAG_SYNC_FRAME);
                        }
                    }
                }
            }

            if (codec != null && running) {
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

                int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
                while (outputBufferIndex >= 0) {

                    // Passing true renders the buffer to the surface given in configure.
                    codec.releaseOutputBuffer(outputBufferIndex, true);

                    outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            PlayStats.getInstance().setVideoDecodeErr(e.toString());
        }
    }

    private Packet dequeue() {
        Packet ret = null;

        synchronized (lock) {
            if (packetQueue.size() > 0) {
                ret = packetQueue.remove(0);
            }
        }

        return ret;
    }

    /**
     * With a single pooled decoder, the same instance cycles: it is stopped, put back in the pool,
     * taken out again, configured with the new width, height and the player's surface, and
     * started. The log lines report how many milliseconds stop and start took.
     */
    private void resetCodec() {
        try {
            if (codec != null) {
                long startTime = System.currentTimeMillis();
                codec.stop();
                Log.w("VideoPlayer_end", "" + (System.currentTimeMillis() - startTime));

                codecPool.add(codec);
            }

            codec = codecPool.remove(0);

            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);

            codec.configure(format, player.getHolder().getSurface(), null, 0);

            long startTime = System.currentTimeMillis();
            codec.start();

            Log.w("VideoPlayer_start", "" + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        // Cleared so that a size notice is sent only after a config packet seen during this run.
        configPending = false;

        running = true;

        decodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        // Blocks until push has queued a packet. stop interrupts the wait; the
                        // exception is caught, and the loop then sees running as false.
                        frameSignal.acquire();

                        decodeFrame();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        decodeThread.start();
    }

    /**
     * When SurfacePlayer.enabled is set, the counts roll over on the first push at least 1000 ms
     * after the window began. For example, 30 frames totalling 60000 bytes in that second set fps
     * to 30 and lastWindowBytes to 60000, and the current packet counts toward the new window.
     */
    public void push(Packet p) {
        if (SurfacePlayer.enabled) {
            if (fpsWindowStart == 0) {
                fpsWindowStart = System.currentTimeMillis();

                peakBytes = 0;
            }
            else {
                long delta = System.currentTimeMillis() - fpsWindowStart;
                if (delta >= 1 * 1000) {
                    fps = frameCount;
                    lastWindowBytes = windowBytes;

                    fpsWindowStart = System.currentTimeMillis();

                    frameCount = 0;
                    windowBytes = 0;

                    if (peakBytes < lastWindowBytes) {
                        peakBytes = lastWindowBytes;
                    }
                }
            }

            frameCount++;
            windowBytes += p.getData().length;
        }

        if (lastFrameTime != 0) {
        }

        enqueue(p);

        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * Skips the leading four-byte start code and parses the SPS that follows, leaving the second
     * start code and the PPS unread.
     */
    void parseConfig(byte[] data) {

        byte[] configBytes = new byte[data.length - 4];

        System.arraycopy(data, 4, configBytes, 0, configBytes.length);

        sps = StreamUtil.parseSps(configBytes);

        configPending = true;
    }

    /**
     * Waits up to 10 checks 20 ms apart for the decode thread to exit; the codec itself stays
     * alive until release2.
     */
    public void stop() {
        running = false;

        if (decodeThread != null) {
            decodeThread.interrupt();
            int i = 0;
            while (i < 10) {
                if (!decodeThread.isAlive()) {
                    break;
                }
                StreamUtil.sleepMs(20L);
                i++;
            }

            decodeThread = null;
        }
    }

    public int getFps() {
        // fpsWindowStart moves only when a push closes a window. So if pushes stop for 3 s, or
        // never started (window start 0), the rate reads 0.
        if (System.currentTimeMillis() - fpsWindowStart >= 3 * 1000) {
            return 0;
        }

        return fps;
    }

    public boolean isReady() {
        return true;
    }

    /**
     * Cancels the timer, stops and releases the active codec, then releases one pooled codec.
     * Since there is only one decoder, this frees it wherever it is held.
     */
    public void release2() {
        timer.cancel();
        try {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                codec.release();
                codec = null;
            }

            if (codecPool.size() > 0) {
                codecPool.remove(0).release();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Width and height come from the last config packet and are 0 until one arrives.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
