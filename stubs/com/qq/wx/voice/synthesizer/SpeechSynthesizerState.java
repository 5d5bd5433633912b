// Stand-in for the WeChat voice SDK, which is not to be had here: the states a synthesis reports; the stand-in reports none.
package com.qq.wx.voice.synthesizer;

public enum SpeechSynthesizerState {
}
