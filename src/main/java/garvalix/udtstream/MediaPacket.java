/*
 * Wraps one media payload with its timestamp, building the payload from offset 0 of the data.
 */
package garvalix.udtstream;

import garvalix.Common.Packet;

public class MediaPacket {
	private Packet packet;
	private int timestamp;
	
	public MediaPacket(int timestamp, int packetType, byte[] data, int length) {
		this.timestamp = timestamp;
		// Type 0x08 gives an AudioPacket and 0x09 a VideoPacket; any other type leaves the payload
		// null.
		if (packetType == 0x08) {
			packet = new AudioPacket(data, 0, length, timestamp);
		} else if(packetType == 0x09) {
			packet = new VideoPacket(data, 0, length, timestamp);
		}		
	}

	public Packet getPayload() {
		return packet;
	}
}
