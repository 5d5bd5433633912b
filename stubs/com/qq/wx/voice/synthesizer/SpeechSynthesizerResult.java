// Stand-in for the WeChat voice SDK, which is not to be had here: the synthesized audio.
package com.qq.wx.voice.synthesizer;

public class SpeechSynthesizerResult {
	public byte[] speech;
}
