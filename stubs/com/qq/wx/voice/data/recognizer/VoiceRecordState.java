// Stand-in for the WeChat voice SDK, which is not to be had here: the states a recognition reports.
package com.qq.wx.voice.data.recognizer;

public enum VoiceRecordState { Start, Canceled }
