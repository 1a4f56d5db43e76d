package garvalix.udtstream;

import garvalix.Common.Packet;

public class AudioPacket extends Packet {
	private int frameType;
	
	public AudioPacket(byte[] data, int offset, int length, int timestamp) {
		super(data, offset, length, timestamp);
		// Reads data from offset. Needs four bytes when the first two are 0xAF 0x00.
		if (data[offset] == (byte)(0xAF) && data[offset + 1] == 0x00) {
			if (data[offset + 2] == (byte)0xFF && data[offset + 3] == (byte)0xFF) {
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
