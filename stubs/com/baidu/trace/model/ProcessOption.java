// Stand-in for the Baidu trace SDK, which is not to be had here: how a track is processed. Only the radius
// threshold is applied; denoise, vacuate, map matching and transport mode need road data.
package com.baidu.trace.model;

public class ProcessOption {
	public int radiusThreshold;

	public void setNeedDenoise(boolean needDenoise) {}
	public void setNeedVacuate(boolean needVacuate) {}
	public void setNeedMapMatch(boolean needMapMatch) {}
	public void setTransportMode(TransportMode transportMode) {}
	public void setRadiusThreshold(int radiusThreshold) { this.radiusThreshold = radiusThreshold; }
}
