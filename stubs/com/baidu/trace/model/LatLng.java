// Stand-in for the Baidu trace SDK, which is not to be had here: a point.
package com.baidu.trace.model;

public class LatLng {
	public double latitude;
	public double longitude;
}
