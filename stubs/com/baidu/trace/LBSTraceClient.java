// Stand-in for the Baidu trace SDK's client and its server, which are not to be had here. The
// client gathers GPS fixes from Android's LocationManager into its cache, and every pack interval
// moves them to the server: one in-memory server for the process, which keeps the tracks, the
// server fences and their alarms. Listeners are called on the main looper.
package com.baidu.trace;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.trace.api.fence.CreateFenceRequest;
import com.baidu.trace.api.fence.CreateFenceResponse;
import com.baidu.trace.api.fence.DeleteFenceRequest;
import com.baidu.trace.api.fence.DeleteFenceResponse;
import com.baidu.trace.api.fence.FenceAlarmInfo;
import com.baidu.trace.api.fence.FenceShape;
import com.baidu.trace.api.fence.FenceType;
import com.baidu.trace.api.fence.HistoryAlarmRequest;
import com.baidu.trace.api.fence.HistoryAlarmResponse;
import com.baidu.trace.api.fence.MonitoredAction;
import com.baidu.trace.api.fence.OnFenceListener;
import com.baidu.trace.api.track.CacheTrackInfo;
import com.baidu.trace.api.track.ClearCacheTrackRequest;
import com.baidu.trace.api.track.DistanceRequest;
import com.baidu.trace.api.track.DistanceResponse;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.QueryCacheTrackRequest;
import com.baidu.trace.api.track.QueryCacheTrackResponse;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.api.track.TrackRequest;
import com.baidu.trace.model.LatLng;
import com.baidu.trace.model.OnTraceListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.LongSummaryStatistics;
import java.util.Map;

public class LBSTraceClient {
	private static final double EARTH_RADIUS = 6371008.8;

	// The server: tracks by "serviceId/entityName", server fences by id, and their alarms.
	private static final Map<String, List<TrackPoint>> sTracks = new HashMap<>();
	private static final Map<Long, CreateFenceRequest> sFences = new HashMap<>();
	private static final List<FenceAlarmInfo> sAlarms = new ArrayList<>();
	private static long sLastFenceId;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final LocationManager mLocationManager;
	/** Gathered points not yet packed, by serviceId, then entityName. */
	private final Map<Long, Map<String, List<TrackPoint>>> mCache = new HashMap<>();
	private final Map<Long, CreateFenceRequest> mLocalFences = new HashMap<>();
	private int mGatherInterval = 2, mPackInterval = 2;
	private Trace mTrace;
	private boolean mGathering;

	private final LocationListener mGatherer = new LocationListener() {
		@Override
		public void onLocationChanged(Location fix) {
			LatLng location = new LatLng();
			location.latitude = fix.getLatitude();
			location.longitude = fix.getLongitude();
			cache(mTrace.serviceId).computeIfAbsent(mTrace.entityName, k -> new ArrayList<>()).add(new TrackPoint(
					location, fix.getTime() / 1000, fix.getSpeed(), fix.getBearing(), fix.getAltitude(), fix.getAccuracy()));
		}
	};

	private final Runnable mPacker = new Runnable() {
		@Override
		public void run() {
			pack();
			mHandler.postDelayed(this, mPackInterval * 1000L);
		}
	};

	public LBSTraceClient(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** In seconds; the gather interval applies to the next fix asked for, the pack interval after the next pack. */
	public void setInterval(int gatherInterval, int packInterval) {
		mGatherInterval = gatherInterval;
		mPackInterval = packInterval;
		if (mGathering) gather();
	}

	public void startTrace(Trace trace, OnTraceListener listener) {
		boolean ok = trace.serviceId > 0 && !TextUtils.isEmpty(trace.entityName);
		if (ok) {
			mTrace = trace;
			mHandler.removeCallbacks(mPacker);
			mHandler.postDelayed(mPacker, mPackInterval * 1000L);
		}
		mHandler.post(() -> listener.onStartTraceCallback(ok ? 0 : 1, ok ? "success" : "serviceId and entityName are needed"));
	}

	public void stopTrace(Trace trace, OnTraceListener listener) {
		boolean ok = mTrace != null;
		if (ok) {
			stopGathering();
			mHandler.removeCallbacks(mPacker);
			mTrace = null;
		}
		mHandler.post(() -> listener.onStopTraceCallback(ok ? 0 : 1, ok ? "success" : "the trace is not started"));
	}

	public void startGather(OnTraceListener listener) {
		boolean ok = mTrace != null;
		if (ok) gather();
		mHandler.post(() -> listener.onStartGatherCallback(ok ? 0 : 1, ok ? "success" : "the trace is not started"));
	}

	public void stopGather(OnTraceListener listener) {
		boolean ok = stopGathering();
		mHandler.post(() -> listener.onStopGatherCallback(ok ? 0 : 1, ok ? "success" : "gathering is not started"));
	}

	private void gather() {
		mGathering = true;
		// Fixes come only from the GPS provider, so no point is gathered where there is no
		// satellite fix, unlike the Baidu client, whose high-accuracy location mode also uses
		// network positioning.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mGatherInterval * 1000L, 0, mGatherer, Looper.getMainLooper());
	}

	private boolean stopGathering() {
		boolean was = mGathering;
		mGathering = false;
		mLocationManager.removeUpdates(mGatherer);
		return was;
	}

	private Map<String, List<TrackPoint>> cache(long serviceId) {
		return mCache.computeIfAbsent(serviceId, k -> new LinkedHashMap<>());
	}

	private static List<TrackPoint> track(long serviceId, String entityName) {
		return sTracks.computeIfAbsent(serviceId + "/" + entityName, k -> new ArrayList<>());
	}

	/** Moves the cache to the server, where each server fence that monitors the entity notes its crossings. */
	private void pack() {
		for (Map.Entry<Long, Map<String, List<TrackPoint>>> service : mCache.entrySet()) {
			for (Map.Entry<String, List<TrackPoint>> entity : service.getValue().entrySet()) {
				List<TrackPoint> track = track(service.getKey(), entity.getKey());
				for (TrackPoint point : entity.getValue()) {
					track.add(point);
					for (CreateFenceRequest fence : sFences.values()) {
						if (fence.serviceId == service.getKey() && entity.getKey().equals(fence.monitoredPerson)
								&& fence.contains(point.getLocation()) != fence.inside) {
							fence.inside = !fence.inside;
							sAlarms.add(new FenceAlarmInfo(fence.fenceId, fence.fenceName, fence.monitoredPerson,
									fence.inside ? MonitoredAction.enter : MonitoredAction.exit, point.getLocTime()));
						}
					}
				}
			}
		}
		mCache.clear();
	}

	public void queryCacheTrack(QueryCacheTrackRequest request, OnTrackListener listener) {
		List<CacheTrackInfo> result = new ArrayList<>();
		for (Map.Entry<String, List<TrackPoint>> entity : cache(request.serviceId).entrySet()) {
			List<TrackPoint> points = entity.getValue();
			if (!points.isEmpty() && (TextUtils.isEmpty(request.entityName) || request.entityName.equals(entity.getKey()))) {
				LongSummaryStatistics times = points.stream().mapToLong(TrackPoint::getLocTime).summaryStatistics();
				result.add(new CacheTrackInfo(entity.getKey(), times.getCount(), times.getMin(), times.getMax()));
			}
		}
		mHandler.post(() -> listener.onQueryCacheTrackCallback(new QueryCacheTrackResponse(result)));
	}

	/** Answers no listener. */
	public void clearCacheTrack(ClearCacheTrackRequest request, OnTrackListener listener) {
		cache(request.serviceId).keySet().removeAll(request.entityNames);
	}

	/** The entity's packed points with startTime <= locTime <= endTime, in time order. */
	private static List<TrackPoint> points(TrackRequest request) {
		List<TrackPoint> points = new ArrayList<>();
		for (TrackPoint point : track(request.serviceId, request.entityName)) {
			if (request.startTime <= point.getLocTime() && point.getLocTime() <= request.endTime) points.add(point);
		}
		points.sort(Comparator.comparingLong(TrackPoint::getLocTime));
		return points;
	}

	/** One page (1-based; 100 points unless pageSize says); processed, it leaves out points past radiusThreshold. */
	public void queryHistoryTrack(HistoryTrackRequest request, OnTrackListener listener) {
		List<TrackPoint> points = points(request);
		if (request.processed && request.processOption.radiusThreshold > 0) {
			points.removeIf(point -> point.getRadius() > request.processOption.radiusThreshold);
		}
		int size = request.pageSize > 0 ? request.pageSize : 100;
		int from = Math.min((Math.max(request.pageIndex, 1) - 1) * size, points.size());
		List<TrackPoint> page = new ArrayList<>(points.subList(from, Math.min(from + size, points.size())));
		mHandler.post(() -> listener.onHistoryTrackCallback(new HistoryTrackResponse(page)));
	}

	/** The sum of great-circle distances between consecutive points, in metres. */
	public void queryDistance(DistanceRequest request, OnTrackListener listener) {
		List<TrackPoint> points = points(request);
		double sum = 0;
		for (int i = 1; i < points.size(); i++) sum += distance(points.get(i - 1).getLocation(), points.get(i).getLocation());
		DistanceResponse response = new DistanceResponse(sum);
		mHandler.post(() -> listener.onDistanceCallback(response));
	}

	/** Great-circle distance in metres. */
	public static double distance(LatLng a, LatLng b) {
		double h = Math.pow(Math.sin(Math.toRadians(b.latitude - a.latitude) / 2), 2)
				+ Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
				* Math.pow(Math.sin(Math.toRadians(b.longitude - a.longitude) / 2), 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
	}

	/** A circle needs a radius above 0, a polygon three vertexes. */
	public void createFence(CreateFenceRequest request, OnFenceListener listener) {
		boolean ok = request.fenceShape == FenceShape.circle ? request.radius > 0 : request.vertexes.size() >= 3;
		if (ok) {
			request.fenceId = ++sLastFenceId;
			(request.fenceType == FenceType.local ? mLocalFences : sFences).put(request.fenceId, request);
		}
		CreateFenceResponse response = new CreateFenceResponse(ok ? 0 : 1,
				ok ? "success" : "a circle needs a radius above 0, a polygon three vertexes",
				request.fenceId, request.fenceName, request.fenceShape, request.fenceType);
		mHandler.post(() -> listener.onCreateFenceCallback(response));
	}

	public void deleteFence(DeleteFenceRequest request, OnFenceListener listener) {
		Map<Long, CreateFenceRequest> fences = request.fenceType == FenceType.local ? mLocalFences : sFences;
		int missing = 0;
		for (Long fenceId : request.fenceIds) {
			CreateFenceRequest fence = fences.get(fenceId);
			if (fence != null && fence.serviceId == request.serviceId) fences.remove(fenceId);
			else missing++;
		}
		DeleteFenceResponse response = missing == 0 ? new DeleteFenceResponse(0, "success")
				: new DeleteFenceResponse(1, missing + " of the fences do not exist");
		mHandler.post(() -> listener.onDeleteFenceCallback(response));
	}

	/** The alarms of the named fences for the monitored person, startTime <= time <= endTime. */
	public void queryFenceHistoryAlarmInfo(HistoryAlarmRequest request, OnFenceListener listener) {
		List<FenceAlarmInfo> alarms = new ArrayList<>();
		for (FenceAlarmInfo alarm : sAlarms) {
			if (request.fenceIds.contains(alarm.getFenceId()) && alarm.getMonitoredPerson().equals(request.monitoredPerson)
					&& request.startTime <= alarm.time && alarm.time <= request.endTime) alarms.add(alarm);
		}
		mHandler.post(() -> listener.onHistoryAlarmCallback(new HistoryAlarmResponse(0, "success", alarms)));
	}
}
