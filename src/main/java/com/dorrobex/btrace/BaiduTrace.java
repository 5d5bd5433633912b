/*
 * Bridges script calls to the Baidu trace SDK: each public method prefixed jsmethod_ reads its
 * arguments from the UZModuleContext, builds an SDK request and replies with a JSONObject through
 * uzContext.success. jsmethod_initTrace must run first, because it creates the shared Trace,
 * LBSTraceClient and OnTraceListener that the service, gather, interval, query and fence methods
 * use. Requests to the SDK are asynchronous, so most query and fence methods pass an anonymous
 * listener that forwards the SDK response to a callbackFor helper, which flattens it into JSON for
 * the same context. Service and gather start and stop events from the SDK reach the context that
 * called initTrace.
 */
package com.dorrobex.btrace;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.api.fence.CreateFenceRequest;
import com.baidu.trace.api.fence.CreateFenceResponse;
import com.baidu.trace.api.fence.DeleteFenceRequest;
import com.baidu.trace.api.fence.DeleteFenceResponse;
import com.baidu.trace.api.fence.FenceAlarmInfo;
import com.baidu.trace.api.fence.FenceListResponse;
import com.baidu.trace.api.fence.FenceShape;
import com.baidu.trace.api.fence.FenceType;
import com.baidu.trace.api.fence.HistoryAlarmRequest;
import com.baidu.trace.api.fence.HistoryAlarmResponse;
import com.baidu.trace.api.fence.MonitoredAction;
import com.baidu.trace.api.fence.MonitoredStatusByLocationResponse;
import com.baidu.trace.api.fence.MonitoredStatusResponse;
import com.baidu.trace.api.fence.OnFenceListener;
import com.baidu.trace.api.fence.UpdateFenceResponse;
import com.baidu.trace.api.track.CacheTrackInfo;
import com.baidu.trace.api.track.ClearCacheTrackRequest;
import com.baidu.trace.api.track.DistanceRequest;
import com.baidu.trace.api.track.DistanceResponse;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.QueryCacheTrackRequest;
import com.baidu.trace.api.track.QueryCacheTrackResponse;
import com.baidu.trace.api.track.SupplementMode;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.CoordType;
import com.baidu.trace.model.LatLng;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.PushMessage;
import com.baidu.trace.model.TransportMode;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduTrace extends UZModule {
	/**
	 * Built in jsmethod_initTrace from serviceId, entityName and isNeedObjectStorage, and passed
	 * to startTrace and stopTrace.
	 */
	private Trace mTrace;
	/**
	 * Stays null until jsmethod_initTrace succeeds; several methods test it and reply status
	 * false, or send nothing, while it is null.
	 */
	private LBSTraceClient mTraceClient;
	/**
	 * Shared by the start and stop calls for trace and gather, so their SDK results reach the
	 * initTrace caller's context, not the caller of the start or stop method.
	 */
	private OnTraceListener mTraceListener;


	public BaiduTrace(UZWebView webView) {
		super(webView);
	}
	
	/**
	 * Replaces any earlier Trace, client and listener on each call; a later startTrace uses
	 * whichever set was built last.
	 */
	public void jsmethod_initTrace(final UZModuleContext uzContext){
	
		long serviceId = uzContext.optLong("serviceId");
		String entityName = uzContext.optString("entityName");
		boolean isNeedObjectStorage = uzContext.optBoolean("isNeedObjectStorage");
		
		try {
			mTrace = new Trace(serviceId, entityName, isNeedObjectStorage);
			mTraceClient = new LBSTraceClient(context().getApplicationContext());
			// The listener captures this call's uzContext, so after the immediate status reply the
			// same context can receive further replies of the form {eventType, message, code}.
			mTraceListener = new OnTraceListener() {
				
				@Override
				public void onStartTraceCallback(int status, String message) {
					callback(uzContext, "serviceStart", message, status);	
				}
				
				@Override
				public void onStartGatherCallback(int status, String message) {
					callback(uzContext, "gatherStart", message, status);	
				}
				
				@Override
				public void onStopTraceCallback(int status, String message) {
					callback(uzContext, "serviceStop", message, status);	
				}
				
				@Override
				public void onStopGatherCallback(int status, String message) {
					callback(uzContext, "gatherStop", message, status);
				}
				
				// Push, bind and object-storage callbacks are ignored, so the script never sees
				// them.
				@Override
				public void onPushCallback(byte messageNo, PushMessage message) {	
				}
				
				@Override
				public void onBindServiceCallback(int status, String message) {
				
				}
				
				@Override
				public void onInitBOSCallback(int status, String message) {
					
				}
			};
			
			// Reached only if all three objects were built without throwing; any exception above
			// leads to status false instead.
			callbackWithStatus(uzContext, true);
			
		} catch (Exception e) {
			e.printStackTrace();
			callbackWithStatus(uzContext, false);
		}
	
		
	}
	
	/**
	 * Sends {"status": true|false} to the script; a JSONException while building it is only
	 * printed, and then no reply is sent.
	 */
	public void callbackWithStatus(final UZModuleContext uzContext,boolean status){
			
		JSONObject ret = new JSONObject();
		
		try {
			ret.put("status", status);
			uzContext.success(ret, false);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}


	public void jsmethod_setInterval(final UZModuleContext uzContext){
		
		// Either interval falls back to 2 when the argument is absent, as the second argument of
		// optInt.
		int gatherInterval = uzContext.optInt("gatherInterval", 2);
		int packInterval = uzContext.optInt("packInterval", 2);
		if(mTraceClient != null){
			mTraceClient.setInterval(gatherInterval, packInterval);
			callbackWithStatus(uzContext, true);
		}else{
			callbackWithStatus(uzContext, false);
		}
		
	}
	
	
	public void jsmethod_startTrace(final UZModuleContext uzContext){
		
		if(mTraceClient != null){
			// Status true here only means the request was handed to the client; the real outcome
			// arrives later as a "serviceStart" event on the initTrace context.
			mTraceClient.startTrace(mTrace, mTraceListener);
			callbackWithStatus(uzContext, true);
		}else{
			callbackWithStatus(uzContext, false);
		}
	}
	
	public void jsmethod_startGather(final UZModuleContext uzContext){
		
		if(mTraceClient != null){
			// The outcome arrives later as a "gatherStart" event through mTraceListener.
			mTraceClient.startGather(mTraceListener);
			callbackWithStatus(uzContext, true);
		}else{
			callbackWithStatus(uzContext, false);
		}
	}
	
	public void jsmethod_stopTrace(final UZModuleContext uzContext){
		
		if(mTraceClient != null){
			// The outcome arrives as a "serviceStop" event; mTrace must be the same object passed
			// to startTrace.
			mTraceClient.stopTrace(mTrace, mTraceListener);
			callbackWithStatus(uzContext, true);
		}else{
			callbackWithStatus(uzContext, false);
		}
		
	}
	
	public void jsmethod_stopGather(final UZModuleContext uzContext){
		
		if(mTraceClient != null){
			// The outcome arrives as a "gatherStop" event on the initTrace context.
			mTraceClient.stopGather(mTraceListener);
			callbackWithStatus(uzContext, true);
		}else{
			callbackWithStatus(uzContext, false);
		}
	}

	/**
	 * Replies only through callbackForHistoryTrack; if the client is null the request is built but
	 * nothing is sent to the script at all.
	 */
	public void jsmethod_queryHistoryTrack(final UZModuleContext uzContext){

		int tag = uzContext.optInt("tag");
		long serviceId = uzContext.optLong("serviceId");
		String entityName = uzContext.optString("entityName");
		// Start and end times are read as int, unlike the long times read by queryDistance and the
		// alarm query.
		int startTime = uzContext.optInt("startTime");
		int endTime = uzContext.optInt("endTime");
		int pageSize = uzContext.optInt("pageSize");
		int pageIndex = uzContext.optInt("pageIndex");
		
		HistoryTrackRequest historyTrackRequest = new HistoryTrackRequest(tag, serviceId, entityName);
		
		JSONObject processOptionObj = uzContext.optJSONObject("processOption");
		
		// Processing is turned on only when a processOption object is supplied; without one the
		// request stays unprocessed and the option fields are never read.
		if(processOptionObj != null){
			historyTrackRequest.setProcessed(true);
			ProcessOption processOption = new ProcessOption();
			processOption.setNeedDenoise(processOptionObj.optBoolean("needDenoise"));
			processOption.setNeedVacuate(processOptionObj.optBoolean("needVacuate"));
			processOption.setNeedMapMatch(processOptionObj.optBoolean("needMapMatch"));
			processOption.setRadiusThreshold(processOptionObj.optInt("radiusThreshold"));
			// The mode is matched exactly: "driving" and "riding" select their modes, while a
			// missing value, "walking" or anything else such as "bike" all fall to walking.
			String transportMode = processOptionObj.optString("transportMode", "walking");
			if("driving".equals(transportMode)){
				processOption.setTransportMode(TransportMode.driving);
			}else if("riding".equals(transportMode)){
				processOption.setTransportMode(TransportMode.riding);
			}else{
				processOption.setTransportMode(TransportMode.walking);
			}
			historyTrackRequest.setProcessOption(processOption);
		}
		
		historyTrackRequest.setStartTime(startTime);
		historyTrackRequest.setEndTime(endTime);
		historyTrackRequest.setPageSize(pageSize);
		historyTrackRequest.setPageIndex(pageIndex);
		
		OnTrackListener onTrackListener = new OnTrackListener() {
			
			// The result list is passed on as is, possibly null, and callbackForHistoryTrack
			// handles the null case.
			public void onHistoryTrackCallback(HistoryTrackResponse response) {
				
				List<TrackPoint> trackPoints = response.getTrackPoints();
				
				callbackForHistoryTrack(uzContext, trackPoints);
				
			}
		};
		
		if(mTraceClient != null){
			mTraceClient.queryHistoryTrack(historyTrackRequest, onTrackListener);
		}
		
	}

	
	/**
	 * Replies {"result": [...]}, one object per point with direction, height, locTime, radius,
	 * speed, latitude and longitude; a null list gives an empty array. A JSONException, for
	 * example from a NaN double, skips the whole reply.
	 */
	public void callbackForHistoryTrack(final UZModuleContext uzContext,List<TrackPoint> trackPoints){
		
		JSONArray points = new JSONArray();
		
		JSONObject ret = new JSONObject();
		
		try {

			if(trackPoints != null){
				for(int i = 0; i< trackPoints.size(); i++){
					JSONObject obj = new JSONObject();
					obj.put("direction", trackPoints.get(i).getDirection());
					obj.put("height", trackPoints.get(i).getHeight());
					obj.put("locTime", trackPoints.get(i).getLocTime());
					obj.put("radius", trackPoints.get(i).getRadius());
					obj.put("speed", trackPoints.get(i).getSpeed());
					// Assumes each point has a location; latitude and longitude are read from the
					// same LatLng.
					obj.put("latitude", trackPoints.get(i).getLocation().latitude);
					obj.put("longitude", trackPoints.get(i).getLocation().longitude);
					
					points.put(obj);
				}
			}
			
			ret.put("result", points);
			uzContext.success(ret, false);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Sends nothing back when the client is null; otherwise the reply comes from
	 * callbackForCreateFence once the SDK answers.
	 */
	public void jsmethod_createCircleFence(final UZModuleContext uzContext){
		
		
		
		if(mTraceClient != null){
			
			int tag = uzContext.optInt("tag");
			long serviceId = uzContext.optInt("serviceId");
			String fenceName =  uzContext.optString("fenceName");
			String monitoredCenter =  uzContext.optString("monitoredCenter");
			// A missing type defaults to "client", so a local fence is built unless the caller
			// passes another value.
			String type = uzContext.optString("type", "client");
			LatLng center = new LatLng();
			center.latitude = uzContext.optDouble("centerLatitude");
			center.longitude = uzContext.optDouble("centerLongitude");
			double radius = uzContext.optDouble("radius");
			int denoise = uzContext.optInt("denoise");
			String coordType = uzContext.optString("coordType");
		
			// Starts as bd09ll so that an empty or unknown coordType, such as "abc", keeps that
			// default after the switch.
			CoordType fenceCoordType = CoordType.bd09ll;
			
			switch (coordType) {
			case "bd09ll":
				fenceCoordType = CoordType.bd09ll;
				break;
			case "gcj02":
				fenceCoordType = CoordType.gcj02;
				break;
			case "wgs84":
				fenceCoordType = CoordType.wgs84;
				break;
			default:
				break;
			}
			
			CreateFenceRequest circleFenceRequest;
			// Only the exact string "client" builds a local circle; "server" or any other value
			// builds a server-side one.
			if("client".equals(type)){
				circleFenceRequest = CreateFenceRequest.buildLocalCircleRequest(
						tag, serviceId, fenceName, monitoredCenter, center,radius, denoise, fenceCoordType);
			}else{
				circleFenceRequest = CreateFenceRequest.buildServerCircleRequest(
						tag, serviceId, fenceName, monitoredCenter, center,radius, denoise, fenceCoordType);
			}
			

			
			// Only onCreateFenceCallback forwards anything; the other callbacks of this listener
			// are left empty because this request triggers only fence creation.
			OnFenceListener mFenceListener = new OnFenceListener() {
				
				@Override
				public void onUpdateFenceCallback(UpdateFenceResponse arg0) {
					
				}
				
				@Override
				public void onMonitoredStatusCallback(MonitoredStatusResponse arg0) {
					
				}
				
				@Override
				public void onMonitoredStatusByLocationCallback(
						MonitoredStatusByLocationResponse arg0) {
					
				}
				
				@Override
				public void onHistoryAlarmCallback(HistoryAlarmResponse arg0) {
					
				}
				
				@Override
				public void onFenceListCallback(FenceListResponse arg0) {
					
				}
				
				@Override
				public void onDeleteFenceCallback(DeleteFenceResponse arg0) {
					
				}
				
				@Override
				public void onCreateFenceCallback(CreateFenceResponse response) {
					callbackForCreateFence(uzContext, response);
					
				}
			};
			
			mTraceClient.createFence(circleFenceRequest, mFenceListener);
			
		}

	}
	
	/**
	 * Builds {status, message, fenceId, fenceName, fenceShape, fenceType} from the SDK response
	 * and replies once.
	 */
	public void callbackForCreateFence(final UZModuleContext uzContext,CreateFenceResponse response){
		
		JSONObject ret = new JSONObject();
		
		try {
			
			ret.put("status", response.status);
			ret.put("message", response.message);
			ret.put("fenceId", response.getFenceId());
			ret.put("fenceName", response.getFenceName());
			
			// Only polygon is recognised, so any other shape is reported as "circle".
			if(response.getFenceShape() == FenceShape.polygon){
				ret.put("fenceShape", "polygon");
			}else{
				ret.put("fenceShape", "circle");
			}
			
			// Only local is recognised, so any other fence type is reported as "server".
			if(response.getFenceType() == FenceType.local){
				ret.put("fenceType", "local");
			}else{
				ret.put("fenceType", "server");
			}
			
			uzContext.success(ret, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		

	}

	/**
	 * Always builds a server-side polygon fence; there is no local branch as in
	 * jsmethod_createCircleFence.
	 */
	public void jsmethod_createPolygonFence(final UZModuleContext uzContext){
		
		int tag = uzContext.optInt("tag");
		long serviceId = uzContext.optLong("serviceId");
		String fenceName = uzContext.optString("fenceName");
		String monitoredPerson = uzContext.optString("monitoredPerson");
		JSONArray vertexesObj = uzContext.optJSONArray("vertexes");
		List<LatLng> vertexes = new ArrayList<LatLng>();
		// Each element is expected to be an object {latitude, longitude}; the vertices keep the
		// array's order.
		for(int i = 0; i < vertexesObj.length(); i++){
			LatLng latlng = new LatLng();
			latlng.latitude = vertexesObj.optJSONObject(i).optDouble("latitude");
			latlng.longitude = vertexesObj.optJSONObject(i).optDouble("longitude");
			vertexes.add(latlng);
		}
		int denoise = uzContext.optInt("denoise");
		String coordType = uzContext.optString("coordType");
		// An empty or unrecognised coordType leaves bd09ll, as in the circle fence.
		CoordType fenceCoordType = CoordType.bd09ll;
		
		switch (coordType) {
		case "bd09ll":
			fenceCoordType = CoordType.bd09ll;
			break;
		case "gcj02":
			fenceCoordType = CoordType.gcj02;
			break;
		case "wgs84":
			fenceCoordType = CoordType.wgs84;
			break;
		default:
			break;
		}
		
		CreateFenceRequest request = CreateFenceRequest.buildServerPolygonRequest(tag, 
				serviceId, 
				fenceName, 
				monitoredPerson, 
				vertexes, 
				denoise, 
				fenceCoordType);
		
		
		// Shares callbackForCreateFence with the circle fence, so both replies have the same
		// shape.
		OnFenceListener mFenceListener = new OnFenceListener() {
			
			@Override
			public void onUpdateFenceCallback(UpdateFenceResponse arg0) {
				
			}
			
			@Override
			public void onMonitoredStatusCallback(MonitoredStatusResponse arg0) {
				
			}
			
			@Override
			public void onMonitoredStatusByLocationCallback(
					MonitoredStatusByLocationResponse arg0) {
				
			}
			
			@Override
			public void onHistoryAlarmCallback(HistoryAlarmResponse arg0) {
				
			}
			
			@Override
			public void onFenceListCallback(FenceListResponse arg0) {
				
			}
			
			@Override
			public void onDeleteFenceCallback(DeleteFenceResponse arg0) {
				
			}
			
			@Override
			public void onCreateFenceCallback(CreateFenceResponse response) {
				callbackForCreateFence(uzContext, response);
				
			}
		};
		
		mTraceClient.createFence(request, mFenceListener);
		
	}

	/**
	 * Replies through callbackForQueryCache; with a null client it sends nothing.
	 */
	public void jsmethod_queryCacheTrackRequest(final UZModuleContext uzContext){
		
		if(mTraceClient != null){
			
			String entityName = uzContext.optString("entityName");
			long serviceId = uzContext.optLong("serviceId");
			int tag = uzContext.optInt("tag");
			
			QueryCacheTrackRequest request = new QueryCacheTrackRequest();
			request.setEntityName(entityName);
			request.setServiceId(serviceId);
			request.setTag(tag);
			
			// Only the cache-query callback is overridden, which is the one this request uses.
			mTraceClient.queryCacheTrack(request, new OnTrackListener() {
				@Override
				public void onQueryCacheTrackCallback(QueryCacheTrackResponse response) {
					callbackForQueryCache(uzContext, response);

				}
			});

		
		}
		
	}

	/**
	 * Replies {"result": [...]} with startTime, endTime, entityName and total for each cached
	 * entity, in the SDK's order.
	 */
	public void callbackForQueryCache(final UZModuleContext uzContext,QueryCacheTrackResponse response){
		
		List<CacheTrackInfo> cacheInfos = response.getResult();
		JSONArray array = new JSONArray();
		
		try {
			for(int i = 0; i <cacheInfos.size(); i++){
				JSONObject cacheInfo = new JSONObject();
				cacheInfo.put("startTime",cacheInfos.get(i).getStartTime());
				cacheInfo.put("endTime",cacheInfos.get(i).getEndTime());
				cacheInfo.put("entityName",cacheInfos.get(i).getEntityName());
				cacheInfo.put("total",cacheInfos.get(i).getTotal());
				array.put(cacheInfo);
			}
			JSONObject ret = new JSONObject();
			ret.put("result", array);
			uzContext.success(ret, false);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Builds and sends the clear request, but its listener is empty, so the script gets no reply
	 * in any case.
	 */
	public void jsmethod_clearCacheTrackRequest(final UZModuleContext uzContext){
		
		if(mTraceClient != null){
			
			JSONArray entityNames = uzContext.optJSONArray("entityNames");
			long serviceId = uzContext.optLong("serviceId");
			int tag = uzContext.optInt("tag");
			List<String> entityList = new ArrayList<String>();
			// Each array element is read with optString, so a non-string element is converted to
			// its string form.
			for(int i = 0; i < entityNames.length(); i++){
				entityList.add(entityNames.optString(i));
			}
			
			ClearCacheTrackRequest request = new ClearCacheTrackRequest();
			request.setEntityNames(entityList);
			request.setServiceId(serviceId);
			request.setTag(tag);
		
			
			mTraceClient.clearCacheTrack(request, new OnTrackListener() {
				@Override
				public void onQueryCacheTrackCallback(QueryCacheTrackResponse response) {

				}
			});
		}
	}

	/**
	 * Unlike queryHistoryTrack, processing is always on here, with denoising and map matching
	 * forced true whatever the caller passes.
	 */
	public void jsmethod_queryDistance(final UZModuleContext uzContext){
		
		int tag = uzContext.optInt("tag");
		long serviceId = uzContext.optLong("serviceId");
		String entityName = uzContext.optString("entityName");
		DistanceRequest distanceRequest = new DistanceRequest(tag, serviceId, entityName);
		
		long startTime = uzContext.optLong("startTime");
		long endTime = uzContext.optLong("endTime");
		String transportMode = uzContext.optString("transportMode");
		distanceRequest.setStartTime(startTime);
		distanceRequest.setEndTime(endTime);
		
		distanceRequest.setProcessed(true);
		ProcessOption processOption = new ProcessOption();
		processOption.setNeedDenoise(true);
		processOption.setNeedMapMatch(true);
		
		
		// The same mode chosen for processing is also used as the supplement mode; "driving" gives
		// driving for both, and an unknown or missing value gives walking for both.
		if("driving".equals(transportMode)){
			processOption.setTransportMode(TransportMode.driving);
			distanceRequest.setSupplementMode(SupplementMode.driving);
		}else if("riding".equals(transportMode)){
			processOption.setTransportMode(TransportMode.riding);
			distanceRequest.setSupplementMode(SupplementMode.riding);
		}else{
			processOption.setTransportMode(TransportMode.walking);
			distanceRequest.setSupplementMode(SupplementMode.walking);
		}
		
		distanceRequest.setProcessOption(processOption);
		
		OnTrackListener mTrackListener = new OnTrackListener() {
			
			// The distance is passed straight on to callbackForQueryDistance.
			public void onDistanceCallback(DistanceResponse response) {
				callbackForQueryDistance(uzContext, response);
			}
		};
		
		mTraceClient.queryDistance(distanceRequest, mTrackListener);
		
	}
	
	/**
	 * Replies {"distance": value} with the number reported by the SDK response.
	 */
	public void callbackForQueryDistance(final UZModuleContext uzContext,DistanceResponse response){
		
		JSONObject ret = new JSONObject();
		
		try {
			ret.put("distance", response.getDistance());
			uzContext.success(ret, false);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	

	/**
	 * Always builds a server alarm request for one monitored person over the given time range.
	 */
	public void jsmethod_queryFenceHistoryAlarmInfo(final UZModuleContext uzContext){

		
		int tag = uzContext.optInt("tag");
		long serviceId = uzContext.optLong("serviceId");
		long startTime = uzContext.optLong("startTime");
		long endTime = uzContext.optLong("endTime");
		String monitoredPerson = uzContext.optString("monitoredPerson");
		
		String coordType = uzContext.optString("coordType");
		// An empty or unknown coordType keeps bd09ll.
		CoordType fenceCoordType = CoordType.bd09ll;
		
		switch (coordType) {
		case "bd09ll":
			fenceCoordType = CoordType.bd09ll;
			break;
		case "gcj02":
			fenceCoordType = CoordType.gcj02;
			break;
		case "wgs84":
			fenceCoordType = CoordType.wgs84;
			break;
		default:
			break;
		}
		
		JSONArray fenceIdsObj = uzContext.optJSONArray("fenceIds");
		List<Long> fenceIds = new ArrayList<Long>();
		// Each fence id is read with optLong, so an element that is not a number becomes 0.
		for(int i = 0; i < fenceIdsObj.length(); i++){
			fenceIds.add(fenceIdsObj.optLong(i));
		}
		
		
		HistoryAlarmRequest request = HistoryAlarmRequest.buildServerRequest(tag, 
				serviceId, 
				startTime, 
				endTime, 
				monitoredPerson, 
				fenceIds, 
				fenceCoordType);
		
		OnFenceListener mFenceListener = new OnFenceListener() {
			
			@Override
			public void onUpdateFenceCallback(UpdateFenceResponse arg0) {
				
			}
			
			@Override
			public void onMonitoredStatusCallback(MonitoredStatusResponse arg0) {
				
			}
			
			@Override
			public void onMonitoredStatusByLocationCallback(
					MonitoredStatusByLocationResponse arg0) {
				
			}
			
			// Only this callback forwards a reply; the others stay empty because an alarm query
			// uses only this one.
			@Override
			public void onHistoryAlarmCallback(HistoryAlarmResponse response) {
				callbackForHistoryAlarmInfo(uzContext, response);
			}
			
			@Override
			public void onFenceListCallback(FenceListResponse arg0) {
				
			}
			
			@Override
			public void onDeleteFenceCallback(DeleteFenceResponse arg0) {
				
			}
			
			@Override
			public void onCreateFenceCallback(CreateFenceResponse arg0) {
				
			}
		};
		
		mTraceClient.queryFenceHistoryAlarmInfo(request, mFenceListener);
	}

	/**
	 * Replies with status and message plus a result array of {fenceId, fenceName, monitoredPerson,
	 * monitoredAction}.
	 */
	public void callbackForHistoryAlarmInfo(final UZModuleContext uzContext,HistoryAlarmResponse response){
		
		List<FenceAlarmInfo> alarmInfos  = response.getFenceAlarmInfos();
		JSONArray array = new JSONArray();
		
		try {
			
			JSONObject ret = new JSONObject();
			ret.put("status", response.status);
			ret.put("message", response.message);
			
			// The null test inside the loop condition makes a null alarm list produce an empty
			// result array, not an exception.
			for(int i = 0; alarmInfos != null && i < alarmInfos.size(); i++){
				
				JSONObject alarmInfo = new JSONObject();
				alarmInfo.put("fenceId", alarmInfos.get(i).getFenceId());
				alarmInfo.put("fenceName", alarmInfos.get(i).getFenceName());
				alarmInfo.put("monitoredPerson", alarmInfos.get(i).getMonitoredPerson());
				
				// Only enter is matched, so any other action is reported as "exit".
				if(MonitoredAction.enter == alarmInfos.get(i).getMonitoredAction()){
					alarmInfo.put("monitoredAction","enter");
				}else{
					alarmInfo.put("monitoredAction","exit");
				}
				array.put(alarmInfo);
			}
			
			
			ret.put("result", array);
			uzContext.success(ret, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Shared by every trace and gather event of mTraceListener, so the script tells them apart by
	 * eventType: serviceStart, gatherStart, serviceStop or gatherStop.
	 */
	public void callback(final UZModuleContext uzContext,String eventType,String message,int code){
		JSONObject ret = new JSONObject();
		
		try {
			ret.put("eventType", eventType);
			ret.put("message", message);
			ret.put("code", code);
			uzContext.success(ret, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	
	/**
	 * Replies with {status, message} from onDeleteFenceCallback once the SDK answers; with a null
	 * client nothing is sent.
	 */
	public void jsmethod_deleteFence(final UZModuleContext uzContext){
		
		if(mTraceClient != null){
			
			
			String type = uzContext.optString("type");
			int tag = uzContext.optInt("tag");
			long serviceId = uzContext.optLong("serviceId");
			String monitoredPerson = uzContext.optString("monitoredPerson");
			List<Long> fenceIds = new ArrayList<Long>();
			JSONArray fenceIdsArray = uzContext.optJSONArray("fenceIds");
			// Each fence id is read with optLong, so an element that is not a number becomes 0.
			for(int i = 0; i <fenceIdsArray.length(); i++){
				fenceIds.add(fenceIdsArray.optLong(i));
			}
			
			DeleteFenceRequest deleteRequest;
			// Only the exact string "local" deletes local fences; a missing type or any other
			// value deletes server fences.
			if("local".equals(type)){
				deleteRequest = DeleteFenceRequest.buildLocalRequest(tag, serviceId, monitoredPerson, fenceIds);
			}else{
				deleteRequest = DeleteFenceRequest.buildServerRequest(tag, serviceId, monitoredPerson, fenceIds);
			}
		
			OnFenceListener mFenceListener = new OnFenceListener() {
				
				@Override
				public void onUpdateFenceCallback(UpdateFenceResponse arg0) {
					
				}
				
				@Override
				public void onMonitoredStatusCallback(MonitoredStatusResponse arg0) {
					
				}
				
				@Override
				public
				void onMonitoredStatusByLocationCallback(
						MonitoredStatusByLocationResponse arg0) {
					
				}
				
				@Override
				public void onHistoryAlarmCallback(HistoryAlarmResponse arg0) {
					
				}
				
				@Override
				public void onFenceListCallback(FenceListResponse arg0) {
					
				}
				
				@Override
				public void onDeleteFenceCallback(DeleteFenceResponse response) {
					
					// Built inline here, not in a helper, because only status and message are
					// returned for a deletion.
					JSONObject ret = new JSONObject();
					
					try {
						ret.put("status", response.status);
						ret.put("message", response.message);
						uzContext.success(ret, false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onCreateFenceCallback(CreateFenceResponse arg0) {
					
				}
			};
			
			mTraceClient.deleteFence(deleteRequest, mFenceListener);
		}
	}

}
