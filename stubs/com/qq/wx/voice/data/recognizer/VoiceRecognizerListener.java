// Stand-in for the WeChat voice SDK, which is not to be had here: what a recognition reports.
package com.qq.wx.voice.data.recognizer;

public interface VoiceRecognizerListener {
	void onGetResult(VoiceRecognizerResult result);
	void onGetError(int errorCode);
	void onGetVoiceRecordState(VoiceRecordState state);
	void onGetVoicePackage(byte[] pack, String args);
	void onVolumeChanged(int volume);
}
