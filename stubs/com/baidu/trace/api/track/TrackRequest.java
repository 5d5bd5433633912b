// Stand-in for the Baidu trace SDK, which is not to be had here: what the history and distance queries share:
// one entity's points in [startTime, endTime], raw or processed.
package com.baidu.trace.api.track;

import com.baidu.trace.model.ProcessOption;

public abstract class TrackRequest {
	public final int tag;
	public final long serviceId;
	public final String entityName;
	public long startTime, endTime;
	public boolean processed;
	public ProcessOption processOption;

	TrackRequest(int tag, long serviceId, String entityName) {
		this.tag = tag;
		this.serviceId = serviceId;
		this.entityName = entityName;
	}

	public void setStartTime(long startTime) { this.startTime = startTime; }
	public void setEndTime(long endTime) { this.endTime = endTime; }
	public void setProcessed(boolean processed) { this.processed = processed; }
	public void setProcessOption(ProcessOption processOption) { this.processOption = processOption; }
}
