/*
 * Static helpers for module methods: one turns a script path into a real file path, the other
 * answers a script call with a failure object through the context's error callback.
 */
package com.dorrobex.wximagerecognizer;

import android.text.TextUtils;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class MouleUtil {

	/**
	 * The real path of a script path such as fs://x, or null for an empty one.
	 */
	public static String getReadPath(UZModule module, String path) {
		if(TextUtils.isEmpty(path)){
			return null;
		}
		return module.makeRealPath(path);
	}

	/**
	 * Answers {status: false} with {msg} through the context's error callback.
	 */
	public static void error(UZModuleContext moduleContext, String msg){
		JSONObject ret = new JSONObject();
		JSONObject err = new JSONObject();
		try {
			// status goes in ret and msg in err, so the script's callback receives them as two
			// separate objects.
			ret.put("status", false);
			err.put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.error(ret, err, false);
	}
}
