package garvalix.udtstream;

import garvalix.Common.Packet;

public class VideoPacket extends Packet {
	/**
	 * Stays 2 unless data[offset] is 0x17 and data[offset + 1] is 0x00 or 0x01.
	 */
	private int packetType = 2;
	public VideoPacket(byte[] data, int offset, int length, int timestamp) {
		super(data, offset, length, timestamp);
		if (data[offset] == 0x17 && data[offset + 1] == 0) {
			packetType = 0;
		}else if (data[offset] == 0x17 && data[offset + 1] == 0x01) {
			packetType = 1;
		}
	}
}
