/*
 * Holds one int timestamp, public and also readable through getTimestamp.
 */
package garvalix.broadcast;

public class TimedPacket {
	public int timestamp;
	
	public int getTimestamp() {
		return timestamp;
	}
}
