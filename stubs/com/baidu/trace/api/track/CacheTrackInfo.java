// Stand-in for the Baidu trace SDK, which is not to be had here: the points of one entity that are gathered and not yet packed.
package com.baidu.trace.api.track;

public class CacheTrackInfo {
	private final String entityName;
	private final long total, startTime, endTime;

	public CacheTrackInfo(String entityName, long total, long startTime, long endTime) {
		this.entityName = entityName;
		this.total = total;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public String getEntityName() { return entityName; }
	public long getTotal() { return total; }
	public long getStartTime() { return startTime; }
	public long getEndTime() { return endTime; }
}
