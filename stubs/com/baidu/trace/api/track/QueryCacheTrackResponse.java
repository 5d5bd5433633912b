// Stand-in for the Baidu trace SDK, which is not to be had here: the answer to a cache query.
package com.baidu.trace.api.track;

import java.util.List;

public class QueryCacheTrackResponse {
	private final List<CacheTrackInfo> result;

	public QueryCacheTrackResponse(List<CacheTrackInfo> result) { this.result = result; }

	public List<CacheTrackInfo> getResult() { return result; }
}
