// Stand-in for the Baidu trace SDK, which is not to be had here: one gathered point of a track.
package com.baidu.trace.api.track;

import com.baidu.trace.model.LatLng;

public class TrackPoint {
	private final LatLng location;
	private final long locTime;
	private final double speed, direction, height, radius;

	public TrackPoint(LatLng location, long locTime, double speed, double direction, double height, double radius) {
		this.location = location;
		this.locTime = locTime;
		this.speed = speed;
		this.direction = direction;
		this.height = height;
		this.radius = radius;
	}

	public LatLng getLocation() { return location; }
	public long getLocTime() { return locTime; }
	public double getSpeed() { return speed; }
	public double getDirection() { return direction; }
	public double getHeight() { return height; }
	public double getRadius() { return radius; }
}
