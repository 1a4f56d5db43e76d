/*
 * Opens a TCP connection on a thread started by the constructor, then reports onConnected or
 * onReconnected on success, or onError on failure. The same thread then reads chunks and hands a
 * copy of each to onData until close sets closed or a read fails. send frames each payload with a
 * 12-byte header and writes it on the caller's thread.
 */
package garvalix;

import android.content.Context;
import android.util.Log;

import com.garretix.sdk.common.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketConnection {
    private String host;
    private int port;
    private Socket socket;
    private InputStream input;
    private OutputStream output;
    private Callback callback;

    /**
     * reconnecting only chooses which success callback fires; errorReported lets send call onError
     * at most once per object; closed ends the read loop.
     */
    private boolean reconnecting = false, errorReported = false, closed = false;

    public interface Callback {
        void onConnected();
        void onReconnected();
        void onData(byte[] data);
        void onError();
    }

    public SocketConnection(String host, int port,Context context, boolean reConnect, Callback callback) {

        this.host = host;
        this.port = port;
        this.reconnecting = reConnect;
        this.callback = callback;
        Log.v("QC","init QISocketC");

        errorReported = false;

            // 使用线程连接
                new Thread(new Runnable() {
                    public void run() {
                        Log.v("QC","QISocketC setup");

                        connectSocket();
                    }
                }).start();



    }


    private void connectSocket() {

        socket = new Socket();
        try {
            Log.v("QC", "Socket connect " + host + ":"+ port);

            // Waits at most 2 s; a failure here reaches onError through the catch below.
            socket.connect(new InetSocketAddress(host, port), 2000);
            output = socket.getOutputStream();
            input = socket.getInputStream();

                if (reconnecting) {

                    Log.v("QC","重连成功");
                    if (callback != null)
                        callback.onReconnected();
                } else {

                    Log.v("QC","连接成功");
                    if (callback != null)
                        callback.onConnected();
                }
                // Set after the success callback returns, so a close made inside that callback is
                // undone and the loop still starts.
                closed = false;
                readLoop();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onError();
        }
    }

    private void readLoop () {
        try {
            byte[] buffer = new byte[1024*4];

            while (!closed) {
                // Blocks until data arrives. At end of stream it returns -1, and building the -1
                // array throws, so the catch closes the socket without calling onError.
                int len = input.read(buffer);
                if (callback != null && len != 0) {

                    byte[] data = new byte[len];
                    System.arraycopy(buffer, 0, data, 0, len);
                    callback.onData(data);
                }

                // Data arriving during the 100 ms pause waits in the socket buffer and comes with
                // the next read, up to 4096 bytes at a time.
                Thread.sleep(100);
            }

        } catch(Exception e) {
            close();
        }
    }


    public void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
        closed = true;
    }

    public void send(byte[] data, int type) {
        try {

            // 12-byte header: marker, payload length + 4, message type
            int len = data.length + 12;
            byte[] msg = new byte[len];

            byte[] appIdBytes = CommonUtils.appId.getBytes();
            byte[] bytLen = CommonUtils.intToBytes(data.length+4);
            byte[] bytType = CommonUtils.intToBytes(type);

            System.arraycopy(appIdBytes, 0, msg, 0, appIdBytes.length);
            System.arraycopy(bytLen, 0, msg, 4, bytLen.length);
            System.arraycopy(bytType, 0, msg, 8, bytType.length);
            System.arraycopy(data, 0, msg, 12, data.length);

            output.write(msg);
            output.flush();
        } catch(IOException e) {
            if(callback!=null && !errorReported) {
                errorReported = true;
                callback.onError();
            }
        }
    }


}
