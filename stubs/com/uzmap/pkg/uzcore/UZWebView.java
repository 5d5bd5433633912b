// Stand-in for the APICloud engine's webview, which is not to be had here: it loads module.json
// from the class path, creates each module once, and calls its jsmethod_ methods for script.
package com.uzmap.pkg.uzcore;

import android.content.Context;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class UZWebView {

	/** Where a module's success and error callbacks go; err is null for success. */
	public interface Callback {
		void onResult(JSONObject ret, JSONObject err);
	}

	private final Context mContext;
	private final Map<String, String> mClasses = new HashMap<String, String>();
	private final Map<String, Object> mModules = new HashMap<String, Object>();

	public UZWebView(Context context) {
		mContext = context;
		try (InputStream in = UZWebView.class.getClassLoader().getResourceAsStream("module.json")) {
			JSONArray modules = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			for (int i = 0; i < modules.length(); i++) {
				mClasses.put(modules.getJSONObject(i).getString("name"), modules.getJSONObject(i).getString("class"));
			}
		} catch (Exception e) {
			throw new IllegalStateException("module.json", e);
		}
	}

	public Context getContext() {
		return mContext;
	}

	/** api.require(module).method(params, callback) */
	public void call(String module, String method, JSONObject params, Callback callback) throws Exception {
		Object instance = mModules.get(module);
		if (instance == null) {
			String className = mClasses.get(module);
			if (className == null) throw new IllegalArgumentException("no module " + module);
			instance = Class.forName(className).getConstructor(UZWebView.class).newInstance(this);
			mModules.put(module, instance);
		}
		instance.getClass().getMethod("jsmethod_" + method, UZModuleContext.class)
				.invoke(instance, new UZModuleContext(params, callback));
	}
}
