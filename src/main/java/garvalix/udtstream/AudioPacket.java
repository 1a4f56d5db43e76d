package garvalix.udtstream;

import garvalix.Common.Packet;

public class AudioPacket extends Packet {
	private int frameType;
	
	public AudioPacket(byte[] data, int offset, int length, int timestamp) {
		super(data, offset, length, timestamp);
		// Reads data from index 0, not offset. Needs four bytes when the first two are 0xAF 0x00.
		if (data[0] == (byte)(0xAF) && data[1] == 0x00) {
			if (data[2] == (byte)0xFF && data[3] == (byte)0xFF) {
				frameType = -1;
			} else {
				frameType = 0;
			}
		} else {
			frameType = 1;
		}
	}

	public int getFrameType() {
		return frameType;
	}
}
