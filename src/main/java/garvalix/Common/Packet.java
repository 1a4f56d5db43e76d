/*
 * Holds one media packet: the constructor copies size bytes from offset in rawData into its own
 * array, alongside an integer timestamp.
 */
package garvalix.Common;

public class Packet {
    public Packet(byte[] rawData, int offset, int size, int timestamp) {
        this.timestamp = timestamp;

        data = new byte[size];
        System.arraycopy(rawData, offset, data, 0, size);
    }

    public byte[] getData() {
        return data;
    }

    public int getTimestamp() {
        return timestamp;
    }

    private int timestamp = 0;

    private byte[] data = null;
}
