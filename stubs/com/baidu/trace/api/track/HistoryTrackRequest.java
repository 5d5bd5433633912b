// Stand-in for the Baidu trace SDK, which is not to be had here: a history query, one page of points.
package com.baidu.trace.api.track;

public class HistoryTrackRequest extends TrackRequest {
	public int pageSize, pageIndex;

	public HistoryTrackRequest(int tag, long serviceId, String entityName) {
		super(tag, serviceId, entityName);
	}

	public void setPageSize(int pageSize) { this.pageSize = pageSize; }
	public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }
}
