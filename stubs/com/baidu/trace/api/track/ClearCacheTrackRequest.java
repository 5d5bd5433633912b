// Stand-in for the Baidu trace SDK, which is not to be had here: drops the cached points of the named entities.
package com.baidu.trace.api.track;

import java.util.List;

public class ClearCacheTrackRequest {
	public int tag;
	public long serviceId;
	public List<String> entityNames;

	public void setTag(int tag) { this.tag = tag; }
	public void setServiceId(long serviceId) { this.serviceId = serviceId; }
	public void setEntityNames(List<String> entityNames) { this.entityNames = entityNames; }
}
