// Stand-in for the WeChat voice SDK, which is not to be had here: what a synthesis reports.
package com.qq.wx.voice.synthesizer;

public interface SpeechSynthesizerListener {
	void onGetResult(SpeechSynthesizerResult result);
	void onGetError(int errorCode);
	void onGetVoiceRecordState(SpeechSynthesizerState state);
}
