// Stand-in for the Baidu trace SDK, which is not to be had here: a fence to create, kept as the fence itself
// once the client or the server gives it an id.
package com.baidu.trace.api.fence;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.model.CoordType;
import com.baidu.trace.model.LatLng;

import java.util.List;

public class CreateFenceRequest {
	public final int tag;
	public final long serviceId;
	public final String fenceName, monitoredPerson;
	public final FenceType fenceType;
	public final FenceShape fenceShape;
	public final LatLng center;
	public final double radius;
	public final List<LatLng> vertexes;
	public long fenceId;
	/** Whether the monitored person's last packed point lay inside; none counts as outside. */
	public boolean inside;

	private CreateFenceRequest(int tag, long serviceId, String fenceName, String monitoredPerson, FenceType fenceType,
			FenceShape fenceShape, LatLng center, double radius, List<LatLng> vertexes) {
		this.tag = tag;
		this.serviceId = serviceId;
		this.fenceName = fenceName;
		this.monitoredPerson = monitoredPerson;
		this.fenceType = fenceType;
		this.fenceShape = fenceShape;
		this.center = center;
		this.radius = radius;
		this.vertexes = vertexes;
	}

	/**
	 * All three builders drop denoise and coordType in this stub, while the SDK's request carries
	 * them.
	 */
	public static CreateFenceRequest buildLocalCircleRequest(int tag, long serviceId, String fenceName,
			String monitoredPerson, LatLng center, double radius, int denoise, CoordType coordType) {
		return new CreateFenceRequest(tag, serviceId, fenceName, monitoredPerson, FenceType.local, FenceShape.circle, center, radius, null);
	}

	public static CreateFenceRequest buildServerCircleRequest(int tag, long serviceId, String fenceName,
			String monitoredPerson, LatLng center, double radius, int denoise, CoordType coordType) {
		return new CreateFenceRequest(tag, serviceId, fenceName, monitoredPerson, FenceType.server, FenceShape.circle, center, radius, null);
	}

	public static CreateFenceRequest buildServerPolygonRequest(int tag, long serviceId, String fenceName,
			String monitoredPerson, List<LatLng> vertexes, int denoise, CoordType coordType) {
		return new CreateFenceRequest(tag, serviceId, fenceName, monitoredPerson, FenceType.server, FenceShape.polygon, null, 0, vertexes);
	}

	/** A circle holds what lies within radius metres of its center, a polygon what lies inside its edges. */
	public boolean contains(LatLng p) {
		if (fenceShape == FenceShape.circle) return LBSTraceClient.distance(center, p) <= radius;
		boolean in = false;
		for (int i = 0, j = vertexes.size() - 1; i < vertexes.size(); j = i++) {
			LatLng a = vertexes.get(i), b = vertexes.get(j);
			if ((a.latitude > p.latitude) != (b.latitude > p.latitude) && p.longitude
					< (b.longitude - a.longitude) * (p.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
				in = !in;
			}
		}
		return in;
	}
}
