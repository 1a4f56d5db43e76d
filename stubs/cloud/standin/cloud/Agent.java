package standin.cloud;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cloud device's agent that the SDK's KeepAliveClient talks to over TCP. Frames:
 * the 4-byte marker "1528", a little-endian length (payload + 4), a little-endian type, the
 * payload. It answers each keep-alive (1001) with 33769 carrying the same payload, unless told to
 * be silent, and records every frame it gets (touch 1004, key 1003, quality 1005, ...). It can send
 * the SDK a session status (1023: 2 closed, -1 invalid = the app crashed) or a client message
 * (1022: "background" or {"content":...}).
 */
public class Agent {
	public static final int KEEP_ALIVE = 1001, KEY = 1003, TOUCH = 1004, QUALITY = 1005;
	public static final int KEEP_ALIVE_REPLY = 33769, CLIENT_MESSAGE = 1022, SESSION_STATUS = 1023;

	/** One frame the agent got. */
	public static final class Frame {
		public final int type;
		public final byte[] payload;

		Frame(int type, byte[] payload) {
			this.type = type;
			this.payload = payload;
		}
	}

	private final ServerSocket server;
	private final List<Frame> frames = new ArrayList<>();
	private final List<Socket> connections = new ArrayList<>();
	private volatile boolean silent;

	private Agent(ServerSocket server) {
		this.server = server;
	}

	public static Agent start() throws IOException {
		Agent agent = new Agent(new ServerSocket(0, 10, InetAddress.getLoopbackAddress()));
		Thread accept = new Thread(agent::acceptLoop, "stand-in agent");
		accept.setDaemon(true);
		accept.start();
		return agent;
	}

	public int port() {
		return server.getLocalPort();
	}

	/** A silent agent answers no keep-alive: the SDK's keep-alive check runs out. */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/** How many connections the SDK has opened so far (a reconnect opens another). */
	public synchronized int connectionCount() {
		return connections.size();
	}

	/** The frames of the given type got so far. */
	public synchronized List<Frame> frames(int type) {
		List<Frame> list = new ArrayList<>();
		for (Frame frame : frames) {
			if (frame.type == type) {
				list.add(frame);
			}
		}
		return list;
	}

	/** Sends a SessionResponse {status = 1}. */
	public void sendSessionStatus(int status) throws IOException {
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		payload.write(0x08);
		writeVarint(payload, status);
		send(SESSION_STATUS, payload.toByteArray());
	}

	/** Sends a ClientMessage {content = 1}. */
	public void sendClientMessage(String content) throws IOException {
		byte[] text = content.getBytes("UTF-8");
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		payload.write(0x0a);
		writeVarint(payload, text.length);
		payload.write(text);
		send(CLIENT_MESSAGE, payload.toByteArray());
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
		synchronized (this) {
			for (Socket socket : connections) {
				try {
					socket.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				synchronized (this) {
					connections.add(socket);
				}
				Thread reader = new Thread(() -> readLoop(socket), "stand-in agent connection");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void readLoop(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] head = new byte[12];
			while (true) {
				in.readFully(head);
				if (!new String(head, 0, 4, "US-ASCII").equals("1528")) {
					break;
				}
				int length = littleEndian(head, 4);
				int type = littleEndian(head, 8);
				byte[] payload = new byte[Math.max(0, length - 4)];
				in.readFully(payload);
				synchronized (this) {
					frames.add(new Frame(type, payload));
				}
				if (type == KEEP_ALIVE && !silent) {
					write(socket, KEEP_ALIVE_REPLY, payload);
				}
			}
		} catch (IOException ignored) {
		}
	}

	private void send(int type, byte[] payload) throws IOException {
		Socket last;
		synchronized (this) {
			last = connections.isEmpty() ? null : connections.get(connections.size() - 1);
		}
		if (last == null) {
			throw new IOException("no connection");
		}
		write(last, type, payload);
	}

	private static void write(Socket socket, int type, byte[] payload) throws IOException {
		byte[] frame = new byte[12 + payload.length];
		System.arraycopy("1528".getBytes("US-ASCII"), 0, frame, 0, 4);
		putLittleEndian(frame, 4, payload.length + 4);
		putLittleEndian(frame, 8, type);
		System.arraycopy(payload, 0, frame, 12, payload.length);
		synchronized (socket) {
			OutputStream out = socket.getOutputStream();
			out.write(frame);
			out.flush();
		}
	}

	private static int littleEndian(byte[] b, int at) {
		return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
	}

	private static void putLittleEndian(byte[] b, int at, int value) {
		for (int i = 0; i < 4; i++) {
			b[at + i] = (byte) (value >>> (8 * i));
		}
	}

	private static void writeVarint(ByteArrayOutputStream out, long value) {
		while ((value & ~0x7fL) != 0) {
			out.write((int) ((value & 0x7f) | 0x80));
			value >>>= 7;
		}
		out.write((int) value);
	}
}
