package ch.dorlavo.speedtest.library.data.model.builder;

import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class BuilderUtils {
	private BuilderUtils() {
	}
	
	// sums up the transferred bytes per import interval and joins the sums comma separated
	public static String createStreamBytesString(Set<Map.Entry<Long, Long>> streamResultEntrySet, long importIntervalMs) {
		StringBuilder streamBytes = new StringBuilder();
		
		SortedMap<Long, Long> importIntervalByteMap = new TreeMap<Long, Long>();
		
		long summedUpBytes = 0;
		int importIntervalCount = 1;
		
		// Entries must arrive in ascending key order, and importIntervalMs must be above zero, or
		// a positive key never ends the inner loop. Example with 1000: keys 200, 900 and 2500
		// carrying 10, 5 and 7 bytes give "15,0,7".
		for (Map.Entry<Long, Long> streamResultEntry : streamResultEntrySet) {
						
			if (streamResultEntry.getKey() > (importIntervalCount * importIntervalMs)) {
								
				// Storing the sum under the interval's end boundary lets the TreeMap output the
				// sums in time order.
				importIntervalByteMap.put(importIntervalCount * importIntervalMs, summedUpBytes);
				
				summedUpBytes = streamResultEntry.getValue();
				importIntervalCount++;
				// get TimeStampNo of the corresponding interval which contains the nextTimeStamp
				while (streamResultEntry.getKey() > (importIntervalCount * importIntervalMs)) {
					importIntervalByteMap.put(importIntervalCount * importIntervalMs, 0L);
					importIntervalCount++;
				}
				
			} else {
				summedUpBytes += streamResultEntry.getValue();				
			}
		}
		
		
		if (!streamResultEntrySet.isEmpty()) {
			importIntervalByteMap.put(importIntervalCount * importIntervalMs, summedUpBytes);
		}
		
		for (Map.Entry<Long, Long> importIntervalByteEntrence : importIntervalByteMap.entrySet()) {
			streamBytes.append(importIntervalByteEntrence.getValue());
			streamBytes.append(",");
		}
		
		if (streamBytes.length() > 0) {
			streamBytes.deleteCharAt(streamBytes.length() - 1);
		}
		
		return streamBytes.toString();
	}
}
