/*
 * Holds a byte array together with a length; both are package-private and unset until assigned.
 */
package garvalix;

public class DataPacket {

    int length;
    byte[] data;
}
