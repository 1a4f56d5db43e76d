/*
 * Holds the state for a direct broadcast stream: a socket, a reader thread, packet lists and a
 * timestamp-sorted queue, and it reports StreamMode.STREAM_MODE_DirectBroadcast. The constructor
 * stores the callback and builds empty collections, and close2 shuts the socket and waits for the
 * reader thread.
 */
package garvalix.broadcast;

import garvalix.StreamBase;

import java.net.Socket;
import java.util.ArrayList;
import java.util.PriorityQueue;

public class DirectBroadcastStream extends StreamBase {
	String streamName = "LiveShowStream";
	private Socket socket;
	private Thread readerThread = null;
	private StreamCallback listener = null;
	private long lastTimestamp = -1;
	private long startTime = -1;
	private long lastSentTime = -1;
	private byte[] headerBuffer = null;
	private byte[] metaBuffer = null;
	private byte[] dataBuffer = null;
	
	private Object lock = new Object(); 
	
	private boolean connected = false;
	private boolean stopped = false;
	private boolean ready = false;
	private int bufferSize = 256;
	
	private int audioCodecId = 0x08;
	private int videoCodecId = 0x09;
	
	private int mode = 0;
	private int sendMode = 1;
	
	private ArrayList<TimedPacket> audioPackets; 
	private ArrayList<Object> videoPackets;
	
	/**
	 * Created with capacity hint 50; under TimedPacketComparator its head is the packet with the
	 * smallest timestamp.
	 */
	private PriorityQueue<TimedPacket> sortedPackets;
	
	public DirectBroadcastStream(StreamCallback listener, int resolutionId) {
		this.listener = listener;
		TimedPacketComparator comparator = new TimedPacketComparator();
		audioPackets = new ArrayList<TimedPacket>();
		videoPackets = new ArrayList<Object>();
		sortedPackets = new PriorityQueue<TimedPacket>(50, comparator);
	}
	
	@Override
	public StreamMode getStreamMode() {
		return StreamMode.STREAM_MODE_DirectBroadcast;
	}

	/**
	 * Stores the value in mode, not in bufferSize.
	 */
	@Override
	public void setBufferSize(int mode) {
		this.mode = mode;
	}

	
	@Override
	public void close2() {
		try {
			// stopped is set first, then closing the socket makes a read blocked on it fail so the
			// join below can return; every exception here is swallowed.
			stopped = true;

			if (socket != null) {
				try {
					socket.getInputStream().close();
					socket.close();
				} catch (Exception e) {

				}
			}
			// waiting for stop listening.
			if (readerThread != null) readerThread.join();
		} catch (Exception ex) {

		}
	}
	
	
	
}
