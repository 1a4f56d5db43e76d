/*
 * Orders TimedPacket objects by ascending timestamp; other types fail the cast.
 */
package garvalix.broadcast;

import java.util.Comparator;

public class TimedPacketComparator implements Comparator {
	
	public int compareTimestamps(TimedPacket a, TimedPacket b) {
		// Never yields 0: 5 vs 5 gives 1, and 3 vs 5 gives -1.
		int result = 1;
		if (b.getTimestamp() > a.getTimestamp()) result = -1;
		return result;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareTimestamps ((TimedPacket)o1, (TimedPacket)o2);
	}
}
