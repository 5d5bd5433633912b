// Stand-in for the Baidu trace SDK, which is not to be had here: the entity whose track a client
// gathers, in one service.
package com.baidu.trace;

public class Trace {
	public final long serviceId;
	public final String entityName;

	/**
	 * The isNeedObjectStorage argument is dropped in this stub, while the SDK's Trace keeps it.
	 */
	public Trace(long serviceId, String entityName, boolean isNeedObjectStorage) {
		this.serviceId = serviceId;
		this.entityName = entityName;
	}
}
