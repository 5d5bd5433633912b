// Stand-in for the Baidu trace SDK, which is not to be had here: a query of the client's cache; an empty
// entityName asks for every entity of the service.
package com.baidu.trace.api.track;

public class QueryCacheTrackRequest {
	public int tag;
	public long serviceId;
	public String entityName;

	public void setTag(int tag) { this.tag = tag; }
	public void setServiceId(long serviceId) { this.serviceId = serviceId; }
	public void setEntityName(String entityName) { this.entityName = entityName; }
}
