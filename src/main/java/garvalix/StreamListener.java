/*
 * Receiver for timestamped, typed data chunks and integer error codes; UDTAgent delivers native
 * data and connection errors through it.
 */
package garvalix;

public interface StreamListener {
	void onData(int timestamp, int type, byte[] data, int length);
	void onError(int id);
}
