package standin.cloud;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the cloud device's streamer, as the stand-in udt library (stubs/native/udt.c) reads
 * it over TCP: after the session id line it sends one H.264 video tag (type 0x09, an inter frame
 * with no picture) every 100 ms as pts, type, length (big-endian words) and data, until the
 * connection ends.
 */
public class Streamer {
	private final ServerSocket server;
	/** The session ids the streams were opened for. */
	public final List<String> sessions = Collections.synchronizedList(new ArrayList<String>());

	private Streamer(ServerSocket server) {
		this.server = server;
	}

	public static Streamer start() throws IOException {
		Streamer streamer = new Streamer(new ServerSocket(0, 10, InetAddress.getLoopbackAddress()));
		Thread accept = new Thread(streamer::acceptLoop, "stand-in streamer");
		accept.setDaemon(true);
		accept.start();
		return streamer;
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Thread stream = new Thread(() -> stream(socket), "stand-in stream");
				stream.setDaemon(true);
				stream.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void stream(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			StringBuilder id = new StringBuilder();
			int c;
			while ((c = in.read()) > 0 && c != '\n') {
				id.append((char) c);
			}
			sessions.add(id.toString());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			byte[] frame = {0x27, 0x01, 0, 0, 0};
			for (int pts = 0; !server.isClosed(); pts += 100) {
				out.writeInt(pts);
				out.writeInt(0x09);
				out.writeInt(frame.length);
				out.write(frame);
				out.flush();
				Thread.sleep(100);
			}
		} catch (IOException | InterruptedException ignored) {
		}
	}
}
