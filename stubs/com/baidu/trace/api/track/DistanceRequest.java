// Stand-in for the Baidu trace SDK, which is not to be had here: a distance query.
package com.baidu.trace.api.track;

public class DistanceRequest extends TrackRequest {

	public DistanceRequest(int tag, long serviceId, String entityName) {
		super(tag, serviceId, entityName);
	}

	/** Needs road data: accepted, not applied. */
	public void setSupplementMode(SupplementMode supplementMode) {}
}
