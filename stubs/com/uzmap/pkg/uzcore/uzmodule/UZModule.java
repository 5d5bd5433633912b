// Stand-in for the APICloud engine's module base class, which is not to be had here.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {
	protected Context mContext;

	public UZModule(UZWebView webView) {
		mContext = webView.getContext();
	}

	public Context context() {
		return mContext;
	}

	/** fs://x is x under the app's external files dir; any other path stays as it is. */
	public String makeRealPath(String path) {
		if (path != null && path.startsWith("fs://")) {
			return mContext.getExternalFilesDir(null) + "/" + path.substring("fs://".length());
		}
		return path;
	}
}
