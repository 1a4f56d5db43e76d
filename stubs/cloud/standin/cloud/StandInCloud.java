package standin.cloud;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Stand-in for the cloud phone's servers, on this machine: one JDK HttpServer with in-memory state.
 * The app is pointed at it by the system property "cphone.cloud" (e.g. http://127.0.0.1:PORT).
 * Run it alone with {@code main(port)}; tests start it in-process with {@link #start(int)}.
 */
public class StandInCloud {
    public static final String HOST_PROPERTY = "cphone.cloud";

    public final HttpServer http;
    /** Accounts, devices, desktops, tasks, market, uploads, pay: codes it hands out and state tests set. */
    public final CloudApi api;

    private StandInCloud(HttpServer http) {
        this.http = http;
        this.api = new CloudApi(this);
    }

    /** Starts on the given port (0 = any free port) on the loopback address. */
    public static StandInCloud start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StandInCloud cloud = new StandInCloud(server);
        cloud.api.install(server);
        SdkPortal.install(cloud);
        CorAssist.install(cloud);
        server.start();
        return cloud;
    }

    /** scheme://host:port, the value for {@link #HOST_PROPERTY}. */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInCloud cloud = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        cloud.api.printCodes = true;
        System.out.println("stand-in cloud at " + cloud.address());
    }
}
