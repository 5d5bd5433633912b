// Stand-in for the WeChat voice SDK, which is not to be had here: the text heard, one Word a line; isEnd marks
// the final result of an utterance.
package com.qq.wx.voice.data.recognizer;

import java.util.ArrayList;
import java.util.List;

public class VoiceRecognizerResult {
	public boolean isEnd;
	public List<Word> words = new ArrayList<Word>();

	public static class Word {
		public String text;
	}
}
