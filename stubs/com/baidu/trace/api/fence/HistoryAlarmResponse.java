// Stand-in for the Baidu trace SDK, which is not to be had here: the answer to an alarm query.
package com.baidu.trace.api.fence;

import java.util.List;

public class HistoryAlarmResponse {
	public final int status;
	public final String message;
	private final List<FenceAlarmInfo> fenceAlarmInfos;

	public HistoryAlarmResponse(int status, String message, List<FenceAlarmInfo> fenceAlarmInfos) {
		this.status = status;
		this.message = message;
		this.fenceAlarmInfos = fenceAlarmInfos;
	}

	public List<FenceAlarmInfo> getFenceAlarmInfos() { return fenceAlarmInfos; }
}
