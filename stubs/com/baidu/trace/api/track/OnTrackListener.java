// Stand-in for the Baidu trace SDK, which is not to be had here: the answers to track queries; callers override
// the one they wait for.
package com.baidu.trace.api.track;

public abstract class OnTrackListener {
	public void onHistoryTrackCallback(HistoryTrackResponse response) {}
	public void onDistanceCallback(DistanceResponse response) {}
	public void onQueryCacheTrackCallback(QueryCacheTrackResponse response) {}
}
