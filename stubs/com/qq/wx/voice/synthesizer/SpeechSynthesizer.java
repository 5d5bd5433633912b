// Stand-in for the WeChat voice SDK, which is not to be had here: the synthesizer and its server. The audio of a
// text is its UTF-8 bytes, the recognizer stand-in's convention; format and volume are accepted,
// not applied. The result is delivered on the main looper.
package com.qq.wx.voice.synthesizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

public class SpeechSynthesizer {
	public static final int ERROR_NOT_INITED = -1, ERROR_TOO_LONG = -403;
	private static final SpeechSynthesizer sInstance = new SpeechSynthesizer();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private SpeechSynthesizerListener mListener;
	private boolean mInited;
	private Runnable mPending;

	public static SpeechSynthesizer shareInstance() {
		return sInstance;
	}

	public void setListener(SpeechSynthesizerListener listener) { mListener = listener; }
	public void setFormat(int format) {}
	public void setVolume(float volume) {}
	public void setOpenLogCat(boolean openLogCat) {}

	public int init(Context context, String appId) {
		mInited = !TextUtils.isEmpty(appId);
		return mInited ? 0 : ERROR_NOT_INITED;
	}

	/** At most 1024 characters. */
	public int start(String text) {
		if (!mInited) return ERROR_NOT_INITED;
		if (text.length() > 1024) return ERROR_TOO_LONG;
		cancel();
		SpeechSynthesizerResult result = new SpeechSynthesizerResult();
		result.speech = text.getBytes(StandardCharsets.UTF_8);
		mPending = () -> mListener.onGetResult(result);
		mHandler.post(mPending);
		return 0;
	}

	/** Drops a result not yet delivered. */
	public void cancel() {
		if (mPending != null) mHandler.removeCallbacks(mPending);
	}
}
