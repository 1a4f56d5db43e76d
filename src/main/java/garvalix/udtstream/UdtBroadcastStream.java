/*
 * Buffers media from a UDTAgent and replays it to a StreamCallback on its own thread. onData files
 * each packet by type into the audio or video queue under lock and releases one semaphore permit.
 * runLoop takes a permit, delivers the oldest audio packet once it is due and the oldest video
 * packet at once, then sleeps out the rest of a 10 ms step. close2 needs a prior successful
 * connect.
 */
package garvalix.udtstream;

import android.content.Context;
import android.util.Log;

import garvalix.Common.StreamUtil;
import garvalix.StreamBase;
import garvalix.StreamListener;
import garvalix.SurfacePlayer;
import garvalix.UDTAgent;
import garvalix.UDTInfo;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class UdtBroadcastStream extends StreamBase implements StreamListener {
	private long lastTimestamp = 0;
	private long lastSentTime = 0;
	
	private UDTAgent agent = null;
	private StreamCallback listener = null;
	
	private int codecMode = 0;
	
	/**
	 * Works as a stop flag: runLoop continues while it is false, and close2 sets it true.
	 */
	private volatile Boolean running = false;
	private Thread thread = null;
	
	/**
	 * Minimum of arrival time minus packet timestamp, or -1 before any packet; baseTime +
	 * timestamp is when a packet is due.
	 */
	private long baseTime = -1;
	private int jitterDelay = 50;
	private Object lock = new Object();
	
	private ArrayList<MediaPacket> videoQueue;
	private ArrayList<MediaPacket> audioQueue;
	
	/**
	 * Starts with no permits; onData adds one per call and runLoop takes one per pass, so the loop
	 * idles without data.
	 */
	final Semaphore semaphore = new Semaphore(0);
	
	public UdtBroadcastStream(StreamCallback listener, int codecMode) {
		this.listener = listener;
		this.codecMode = codecMode;
		videoQueue = new ArrayList<MediaPacket>();
		audioQueue = new ArrayList<MediaPacket>();
	}
	
	/**
	 * The lock covers only the peek and the removal, so onData can queue during the callback;
	 * removing index 0 relies on runLoop being the only remover.
	 */
	private void sendAudio(long now) {
		MediaPacket p = null;
		
		// peek at the oldest audio packet
		synchronized (lock) {
			if (audioQueue.size() > 0) p = audioQueue.get(0);
		}
		if (p != null) {
			// send if ready
			AudioPacket ap = (AudioPacket)p.getPayload();
			// E.g. baseTime 3900, timestamp 2000 and jitterDelay 150 make the packet due once now
			// reaches 6000; frame type -1 is dropped without a callback but still removed.
			if (now - baseTime >= ap.getTimestamp() + jitterDelay - 50) {
				if (ap.getFrameType() != -1) {
					
					listener.onDataPlayed(ap);
				}
				synchronized (lock) {
					audioQueue.remove(0);
				}
			}
		}
	}
	
	/**
	 * Video has no due check; exceptions from the cast or callback are ignored, and the packet is
	 * removed anyway.
	 */
	private void sendVideo(long now) {
		long latency = now - baseTime;

		MediaPacket p = null;
		synchronized (lock) {
			if (videoQueue.size() > 0) p = videoQueue.get(0);
		}
		if (p != null) {
			try {
				VideoPacket vp = (VideoPacket)p.getPayload();
					listener.onDataReceived(vp);				
			} catch (Exception ex) {}
			synchronized (lock) {
				videoQueue.remove(0);
			}
		}		
	}
	
	private void runLoop() {
		while(running == false) {
			try {
		        semaphore.acquire();

				// loop here for sending
				long now = System.currentTimeMillis();
				
				sendAudio(now);
				sendVideo(now);
	
				long elapsed = System.currentTimeMillis() - now;
				// Pads each pass to about 10 ms: 3 ms of work leaves a 7 ms sleep.
				if (10 - elapsed > 0) {
					StreamUtil.sleepMs(10 - elapsed);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onError(int err) {
		listener.onError(err);
	}

	@Override
	public void onData(int timestamp, int packetType, byte[] data, int length) {
		// latency = now - (timestamp)
		long latency = System.currentTimeMillis() - timestamp;
		// Timestamp 1000 arriving at 5000 gives 4000; timestamp 2000 arriving at 5900 then lowers
		// baseTime to 3900.
		if (baseTime > latency || baseTime == -1) {
			baseTime = latency;
		}
		
		synchronized (lock) {
			long now = System.currentTimeMillis();
			if (packetType == 0x08) {
				MediaPacket packet = new MediaPacket(timestamp, packetType, data, length);
				audioQueue.add(packet);
			} else if (packetType == 0x09) {
				MediaPacket packet = new MediaPacket(timestamp, packetType, data, length);
				videoQueue.add(packet);
			}
			// Released even for packet types that are not queued.
			semaphore.release();
		}
	}

	@Override
	public boolean connect(String addr, int port, int streamingMode, String streamName, Context context, SurfacePlayer.PlayMode playingMode) {
		if (agent != null) {
			Log.v ("QC", "mConnection != null return");
			return false;
		}
				
		agent = new UDTAgent();
		Log.v("QC", "mConnection Start host=" + addr + "port=" + port + "name=" + streamName);
		if (agent.Start(this, addr, port, streamingMode, streamName, codecMode, context, playingMode) != 0) {
			return false;
		}
		
		running = false;
		baseTime = -1;
		thread = new Thread(new Runnable ()
        {
                public void run()
                {
                	runLoop();
                }
        });
		thread.start();
		return true;
	}

	@Override
	public void setBufferSize(int mode) {
		this.jitterDelay = mode;
	}

	/**
	 * Needs a prior successful connect; the released permit wakes a loop blocked in acquire, and
	 * the wait is capped at 10 × 20 ms.
	 */
	@Override
	public void close2() {
		running = true;
		semaphore.release();
		int count = 0;
		while(count++ < 10 && thread.isAlive()) {
			StreamUtil.sleepMs(20);
		}
		thread = null;
		
		agent.Stop();
		agent = null;
	}

	public double getRtt() {
		if (agent == null) {
			return 0;
		}
		return agent.getRtt();
	}

	public int getKeepAlive() {
		if (agent == null) {
			return 0;
		}
		return agent.getKa();
	}

	public UDTInfo getUdtInfo() {
		if (agent == null) {
			return null;
		}
		return agent.getUDTInfo();
	}

	public long getLatency() {
		// E.g. 6000 - 3900 = 2100; the result is -100100 before any packet arrives.
		return baseTime != -1 ? System.currentTimeMillis() - baseTime : -100100;
	}	
}
