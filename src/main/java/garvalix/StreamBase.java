/*
 * Base type for playback streams with do-nothing defaults: connect returns false, close2 and
 * setBufferSize do nothing, and getStreamMode reports telecontrol. SurfacePlayer stores its UDT
 * and direct-broadcast streams as this type. It implements StreamCallback to receive errors and
 * packets from them.
 */
package garvalix;

import android.content.Context;

import garvalix.Common.Packet;

public class StreamBase {
	public enum StreamMode {
        STREAM_MODE_Telecontrol,
        STREAM_MODE_DirectBroadcast,
        STREAM_MODE_Record,
    }

    
    public static interface StreamCallback {
        public void onError(int status);

        public void onDataReceived(Packet packet);
        public void onDataPlayed(Packet packet);
    } 


	
    // 连接流
	public boolean connect(String host, int port, int stream, String id, Context context, SurfacePlayer.PlayMode playMode) {
		return false;
	}
	
	// 关闭流并释放资源
	public void close2() {}
	
	// 取得流模式
	public StreamMode getStreamMode() {
		return StreamMode.STREAM_MODE_Telecontrol;
	}
	
	// 设定接收数据缓存
	public  void setBufferSize(int bufferSize) {}
}
