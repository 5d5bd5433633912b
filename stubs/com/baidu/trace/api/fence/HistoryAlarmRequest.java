// Stand-in for the Baidu trace SDK, which is not to be had here: a query of server fences' alarms.
package com.baidu.trace.api.fence;

import com.baidu.trace.model.CoordType;

import java.util.List;

public class HistoryAlarmRequest {
	public final int tag;
	public final long serviceId, startTime, endTime;
	public final String monitoredPerson;
	public final List<Long> fenceIds;

	private HistoryAlarmRequest(int tag, long serviceId, long startTime, long endTime, String monitoredPerson, List<Long> fenceIds) {
		this.tag = tag;
		this.serviceId = serviceId;
		this.startTime = startTime;
		this.endTime = endTime;
		this.monitoredPerson = monitoredPerson;
		this.fenceIds = fenceIds;
	}

	/**
	 * coordType is dropped in this stub, while the SDK's alarm request carries it.
	 */
	public static HistoryAlarmRequest buildServerRequest(int tag, long serviceId, long startTime, long endTime,
			String monitoredPerson, List<Long> fenceIds, CoordType coordType) {
		return new HistoryAlarmRequest(tag, serviceId, startTime, endTime, monitoredPerson, fenceIds);
	}
}
