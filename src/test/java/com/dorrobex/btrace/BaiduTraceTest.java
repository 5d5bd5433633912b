/*
 * Exercises the baiduTrace module end to end through ApiHost: each test sends script steps, then
 * reads the recorded callbacks. initTrace's callback keeps receiving trace events, so the start
 * and stop notices follow the first status answer in its list. GPS fixes need enough waiting for a
 * pack to move them from the client cache to the shared server, which the history, distance and
 * alarm queries read. That server is static, so each test uses its own entity name to keep tracks
 * apart.
 */
package com.dorrobex.btrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dorrobex.ApiHost;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The baiduTrace jobs as a script calls them. The server lives on across tests: each has its own entity. */
@RunWith(RobolectricTestRunner.class)
public class BaiduTraceTest {
	private final ApiHost host = new ApiHost();

	/**
	 * The latest callback of baiduTrace.method; throws if there is none.
	 */
	private JSONObject last(String method) {
		List<JSONObject> answers = host.answers("baiduTrace." + method);
		return answers.get(answers.size() - 1);
	}

	/**
	 * step idles the looper, so the call's callback is already recorded when its result array is
	 * read.
	 */
	private JSONArray result(String method, String params) throws Exception {
		host.step("baiduTrace." + method + " " + params);
		return last(method).getJSONArray("result");
	}

	private void init(String entity) throws Exception {
		host.step("baiduTrace.initTrace {serviceId:1, entityName:'" + entity + "'}");
	}

	/**
	 * Order matters: startGather succeeds only on a started trace.
	 */
	private void gather(String entity) throws Exception {
		init(entity);
		host.step("baiduTrace.startTrace");
		host.step("baiduTrace.startGather");
	}

	/** Fixes a gather interval (2 s) apart; the default pack interval packs each. */
	private void fixes(String... fixes) throws Exception {
		for (String fix : fixes) {
			host.step("gps " + fix);
			// The wait lets the fix be gathered and the 2 s pack run, so each point reaches the
			// server before the next fix.
			host.step("wait 2");
		}
	}

	@Test
	public void initTraceAnswersStatusTrue() throws Exception {
		init("init");
		assertTrue(last("initTrace").getBoolean("status"));
	}

	@Test
	public void setIntervalNeedsInitTraceAndSetsThePackInterval() throws Exception {
		host.step("baiduTrace.setInterval {}");
		assertFalse(last("setInterval").getBoolean("status"));
		init("interval");
		host.step("baiduTrace.setInterval {gatherInterval:1, packInterval:10}");
		assertTrue(last("setInterval").getBoolean("status"));
		host.step("baiduTrace.startTrace");
		host.step("baiduTrace.startGather");
		host.step("gps 30 120 100");
		// startTrace set the pack for 10 s, so at 5 s the fix is still cached and at 11 s the
		// first pack has emptied the cache.
		host.step("wait 5");
		// Without entityName the query counts every cached entity of the service, here only this
		// one.
		assertEquals(1, result("queryCacheTrackRequest", "{serviceId:1}").length());
		host.step("wait 6");
		assertEquals(0, result("queryCacheTrackRequest", "{serviceId:1}").length());
	}

	@Test
	public void startAndStopTraceReportOnInitTracesCallback() throws Exception {
		init("trace");
		host.step("baiduTrace.startTrace");
		host.step("baiduTrace.stopTrace");
		assertTrue(last("startTrace").getBoolean("status"));
		assertTrue(last("stopTrace").getBoolean("status"));
		List<JSONObject> events = host.answers("baiduTrace.initTrace");
		// Index 0 is initTrace's own status answer; the start and stop notices follow in call
		// order.
		assertEquals("serviceStart", events.get(1).getString("eventType"));
		assertEquals(0, events.get(1).getInt("code"));
		assertEquals("serviceStop", events.get(2).getString("eventType"));
		assertEquals(0, events.get(2).getInt("code"));
	}

	@Test
	public void startTraceWithoutEntityNameReportsAFailedServiceStart() throws Exception {
		// With no entityName the trace fails to start, and that arrives as a non-zero code on
		// initTrace's callback.
		host.step("baiduTrace.initTrace {serviceId:1}");
		host.step("baiduTrace.startTrace");
		assertEquals("serviceStart", last("initTrace").getString("eventType"));
		assertNotEquals(0, last("initTrace").getInt("code"));
	}

	@Test
	public void gatherKeepsFixesUntilStopGather() throws Exception {
		gather("gather");
		fixes("30 120 100");
		host.step("baiduTrace.stopGather");
		// This fix comes after stopGather and is never gathered, so the history from 0 to 200
		// holds only the first.
		fixes("30.001 120 102");
		List<JSONObject> events = host.answers("baiduTrace.initTrace");
		// Index 1 is serviceStart, then gatherStart and gatherStop.
		assertEquals("gatherStart", events.get(2).getString("eventType"));
		assertEquals("gatherStop", events.get(3).getString("eventType"));
		assertEquals(0, events.get(3).getInt("code"));
		assertEquals(1, result("queryHistoryTrack", "{serviceId:1, entityName:'gather', startTime:0, endTime:200}").length());
	}

	@Test
	public void queryHistoryTrackAnswersPointsInRangeAndLeavesOutWideOnesWhenProcessed() throws Exception {
		gather("history");
		// Fields are latitude, longitude, seconds, speed, direction, height and radius; the radii
		// are 8, 50 and 5.
		fixes("30 120 100 2.5 90 12 8", "30.001 120 102 3 180 13 50", "30.002 120 104 3 180 13 5");
		// Both time bounds are inclusive: 100 to 102 keeps the first two fixes.
		JSONArray raw = result("queryHistoryTrack", "{serviceId:1, entityName:'history', startTime:100, endTime:102, pageSize:10, pageIndex:1}");
		assertEquals(2, raw.length());
		JSONObject point = raw.getJSONObject(0);
		assertEquals(90, point.getDouble("direction"), 0);
		assertEquals(12, point.getDouble("height"), 0);
		assertEquals(100, point.getLong("locTime"));
		assertEquals(8, point.getDouble("radius"), 0);
		assertEquals(2.5, point.getDouble("speed"), 0);
		assertEquals(30, point.getDouble("latitude"), 0);
		assertEquals(120, point.getDouble("longitude"), 0);
		// Processing with radiusThreshold 20 drops the 50 m point, leaving the fixes at 100 and
		// 104.
		JSONArray processed = result("queryHistoryTrack", "{serviceId:1, entityName:'history', startTime:100, endTime:104, "
				+ "pageSize:10, pageIndex:1, processOption:{radiusThreshold:20, transportMode:'driving'}}");
		assertEquals(2, processed.length());
		assertEquals(104, processed.getJSONObject(1).getLong("locTime"));
	}

	@Test
	public void createCircleFenceMakesALocalFenceForClientAndAServerFenceOtherwise() throws Exception {
		init("circle");
		// type client gives a local fence; as the asserts show, no type gives a local fence too,
		// and only server asks for a server fence.
		host.step("baiduTrace.createCircleFence {type:'client', serviceId:1, fenceName:'a', monitoredCenter:'circle', centerLatitude:30, centerLongitude:120, radius:100}");
		host.step("baiduTrace.createCircleFence {serviceId:1, fenceName:'b', monitoredCenter:'circle', centerLatitude:30, centerLongitude:120, radius:100}");
		host.step("baiduTrace.createCircleFence {type:'server', serviceId:1, fenceName:'c', monitoredCenter:'circle', centerLatitude:30, centerLongitude:120, radius:100}");
		List<JSONObject> fences = host.answers("baiduTrace.createCircleFence");
		// status here is the number code 0, unlike initTrace's boolean status.
		assertEquals(0, fences.get(0).getInt("status"));
		assertEquals("a", fences.get(0).getString("fenceName"));
		assertEquals("circle", fences.get(0).getString("fenceShape"));
		assertEquals("local", fences.get(0).getString("fenceType"));
		assertEquals("local", fences.get(1).getString("fenceType"));
		assertEquals("server", fences.get(2).getString("fenceType"));
		// Local and server fences must not share ids.
		assertNotEquals(fences.get(1).getLong("fenceId"), fences.get(2).getLong("fenceId"));
	}

	@Test
	public void createPolygonFenceMakesAServerPolygon() throws Exception {
		init("polygon");
		host.step("baiduTrace.createPolygonFence {serviceId:1, fenceName:'p', monitoredPerson:'polygon', "
				+ "vertexes:[{latitude:30, longitude:120}, {latitude:30, longitude:121}, {latitude:31, longitude:120}]}");
		assertEquals(0, last("createPolygonFence").getInt("status"));
		assertEquals("polygon", last("createPolygonFence").getString("fenceShape"));
		assertEquals("server", last("createPolygonFence").getString("fenceType"));
	}

	@Test
	public void deleteFenceDeletesLocalFencesOnlyAsLocal() throws Exception {
		init("delete");
		host.step("baiduTrace.createCircleFence {type:'client', serviceId:1, centerLatitude:30, centerLongitude:120, radius:100}");
		long local = last("createCircleFence").getLong("fenceId");
		host.step("baiduTrace.createCircleFence {type:'server', serviceId:1, centerLatitude:30, centerLongitude:120, radius:100}");
		long server = last("createCircleFence").getLong("fenceId");
		// Deleting with type client is refused with a non-zero status, while type local then
		// deletes the same fence.
		host.step("baiduTrace.deleteFence {type:'client', serviceId:1, fenceIds:[" + local + "]}");
		assertNotEquals(0, last("deleteFence").getInt("status"));
		host.step("baiduTrace.deleteFence {type:'local', serviceId:1, fenceIds:[" + local + "]}");
		assertEquals(0, last("deleteFence").getInt("status"));
		host.step("baiduTrace.deleteFence {type:'server', serviceId:1, fenceIds:[" + server + "]}");
		assertEquals(0, last("deleteFence").getInt("status"));
	}

	@Test
	public void queryFenceHistoryAlarmInfoAnswersEnterAndExit() throws Exception {
		gather("alarm");
		// The fence watches the entity by name, so its alarms come only from this test's fixes.
		host.step("baiduTrace.createCircleFence {type:'server', serviceId:1, fenceName:'home', monitoredCenter:'alarm', centerLatitude:30, centerLongitude:120, radius:100}");
		long fence = last("createCircleFence").getLong("fenceId");
		// 0.01 degrees of latitude is about 1.1 km from the centre, well outside the 100 m radius,
		// so the second fix is an exit.
		fixes("30 120 100", "30.01 120 102");
		JSONArray alarms = result("queryFenceHistoryAlarmInfo", "{serviceId:1, monitoredPerson:'alarm', fenceIds:[" + fence + "], startTime:100, endTime:102}");
		assertEquals(0, last("queryFenceHistoryAlarmInfo").getInt("status"));
		assertEquals(2, alarms.length());
		assertEquals("home", alarms.getJSONObject(0).getString("fenceName"));
		assertEquals("enter", alarms.getJSONObject(0).getString("monitoredAction"));
		assertEquals("exit", alarms.getJSONObject(1).getString("monitoredAction"));
	}

	@Test
	public void queryDistanceSumsTheLegsInRange() throws Exception {
		gather("distance");
		// The range 100 to 104 takes two legs of 0.001 degrees of latitude, about 111.2 m each,
		// giving 222.4; the fix at 106 falls outside.
		fixes("30 120 100", "30.001 120 102", "30.002 120 104", "31 120 106");
		host.step("baiduTrace.queryDistance {serviceId:1, entityName:'distance', startTime:100, endTime:104}");
		assertEquals(222.4, last("queryDistance").getDouble("distance"), 0.5);
	}

	@Test
	public void queryCacheTrackRequestAnswersPointsNotYetPacked() throws Exception {
		gather("cache");
		// No wait follows, so no pack has run and the fix is still cached.
		host.step("gps 30 120 100");
		JSONArray cache = result("queryCacheTrackRequest", "{serviceId:1, entityName:'cache'}");
		assertEquals(1, cache.length());
		assertEquals("cache", cache.getJSONObject(0).getString("entityName"));
		assertEquals(1, cache.getJSONObject(0).getInt("total"));
		assertEquals(100, cache.getJSONObject(0).getLong("startTime"));
		assertEquals(100, cache.getJSONObject(0).getLong("endTime"));
	}

	@Test
	public void clearCacheTrackRequestDropsTheCachedPoints() throws Exception {
		gather("clear");
		host.step("gps 30 120 100");
		// entityNames is a list, so several entities can be cleared in one call.
		host.step("baiduTrace.clearCacheTrackRequest {serviceId:1, entityNames:['clear']}");
		assertEquals(0, result("queryCacheTrackRequest", "{serviceId:1, entityName:'clear'}").length());
	}
}
