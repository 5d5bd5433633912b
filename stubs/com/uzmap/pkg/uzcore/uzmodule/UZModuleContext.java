// Stand-in for the APICloud engine's call context, which is not to be had here: the params of one
// script call and the callback its answers go to.
package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONArray;
import org.json.JSONObject;

public class UZModuleContext {
	private final JSONObject mParams;
	private final UZWebView.Callback mCallback;

	public UZModuleContext(JSONObject params, UZWebView.Callback callback) {
		mParams = params != null ? params : new JSONObject();
		mCallback = callback;
	}

	public String optString(String name) { return mParams.optString(name); }
	public String optString(String name, String fallback) { return mParams.optString(name, fallback); }
	public int optInt(String name) { return mParams.optInt(name); }
	public int optInt(String name, int fallback) { return mParams.optInt(name, fallback); }
	public long optLong(String name) { return mParams.optLong(name); }
	public boolean optBoolean(String name) { return mParams.optBoolean(name); }
	public double optDouble(String name) { return mParams.optDouble(name); }
	public double optDouble(String name, double fallback) { return mParams.optDouble(name, fallback); }
	public JSONObject optJSONObject(String name) { return mParams.optJSONObject(name); }
	public JSONArray optJSONArray(String name) { return mParams.optJSONArray(name); }

	/**
	 * This and error ignore the delete flag, so every answer reaches the callback; in APICloud,
	 * true drops the callback after that answer.
	 */
	public void success(JSONObject ret, boolean delete) {
		mCallback.onResult(ret, null);
	}

	public void error(JSONObject ret, JSONObject err, boolean delete) {
		mCallback.onResult(ret, err);
	}
}
