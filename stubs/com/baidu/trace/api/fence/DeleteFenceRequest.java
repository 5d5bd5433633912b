// Stand-in for the Baidu trace SDK, which is not to be had here: fences to delete.
package com.baidu.trace.api.fence;

import java.util.List;

public class DeleteFenceRequest {
	public final int tag;
	public final long serviceId;
	public final String monitoredPerson;
	public final List<Long> fenceIds;
	public final FenceType fenceType;

	private DeleteFenceRequest(int tag, long serviceId, String monitoredPerson, List<Long> fenceIds, FenceType fenceType) {
		this.tag = tag;
		this.serviceId = serviceId;
		this.monitoredPerson = monitoredPerson;
		this.fenceIds = fenceIds;
		this.fenceType = fenceType;
	}

	public static DeleteFenceRequest buildLocalRequest(int tag, long serviceId, String monitoredPerson, List<Long> fenceIds) {
		return new DeleteFenceRequest(tag, serviceId, monitoredPerson, fenceIds, FenceType.local);
	}

	public static DeleteFenceRequest buildServerRequest(int tag, long serviceId, String monitoredPerson, List<Long> fenceIds) {
		return new DeleteFenceRequest(tag, serviceId, monitoredPerson, fenceIds, FenceType.server);
	}
}
