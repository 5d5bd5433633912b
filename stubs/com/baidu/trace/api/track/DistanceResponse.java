// Stand-in for the Baidu trace SDK, which is not to be had here: the answer to a distance query.
package com.baidu.trace.api.track;

public class DistanceResponse {
	private final double distance;

	public DistanceResponse(double distance) { this.distance = distance; }

	public double getDistance() { return distance; }
}
