/*
 * Exercises the wxVoicePlus module through ApiHost: recognition hears whatever text the mic steps
 * queued, and synthesis writes the text to a file and plays it. Recognition answers arrive on the
 * callback of the start call, so tests look for complete, error and cancel events there. Every
 * test configures the recognizer or synthesizer with an appId first; an empty appId makes
 * configuration fail.
 */
package com.dorrobex.wximagerecognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.dorrobex.ApiHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The wxVoicePlus jobs as a script calls them; the microphone hears what the mic steps say. */
@RunWith(RobolectricTestRunner.class)
public class UzWxVoicePlusTest {
	private final ApiHost host = new ApiHost();

	private List<JSONObject> answers(String method) {
		return host.answers("wxVoicePlus." + method);
	}

	/**
	 * The latest callback for method; throws when there is none.
	 */
	private JSONObject last(String method) {
		return answers(method).get(answers(method).size() - 1);
	}

	@Test
	public void recognizerConfigurationSetsTheSilenceAndToastsWhenInitFails() throws Exception {
		// An empty appId fails the configuration and shows this toast.
		host.step("wxVoicePlus.speechRecognizerConfiguration {appId:''}");
		assertEquals("初始化失败", ShadowToast.getTextOfLatestToast());
		// A silTime of 3 s means no answer yet at 2.5 s and a complete event by 3.5 s.
		host.step("wxVoicePlus.speechRecognizerConfiguration {appId:'app', silTime:3}");
		host.step("mic hello");
		host.step("wxVoicePlus.startSpeechRecognizer");
		host.step("wait 2.5");
		assertTrue(answers("startSpeechRecognizer").isEmpty());
		host.step("wait 1");
		assertEquals("complete", last("startSpeechRecognizer").getString("eventType"));
	}

	@Test
	public void startSpeechRecognizerCompletesWithTheCrlfText() throws Exception {
		host.step("wxVoicePlus.speechRecognizerConfiguration {appId:'app'}");
		// The script's \n becomes a real newline; the result drops the spaces and wraps each line
		// in CRLF, giving \r\nab\r\nc\r\n.
		host.step("mic a b\\nc");
		host.step("wxVoicePlus.startSpeechRecognizer");
		host.step("wait 3");
		assertEquals("complete", last("startSpeechRecognizer").getString("eventType"));
		assertEquals("\r\nab\r\nc\r\n", last("startSpeechRecognizer").getString("result"));
	}

	@Test
	public void startSpeechRecognizerReportsAnErrorWhenNobodySpeaks() throws Exception {
		host.step("wxVoicePlus.speechRecognizerConfiguration {appId:'app'}");
		host.step("wxVoicePlus.startSpeechRecognizer");
		// With nothing queued the mic hears only zeros, and within 6 s the recognizer reports an
		// error.
		host.step("wait 6");
		assertEquals("error", last("startSpeechRecognizer").getString("eventType"));
	}

	@Test
	public void cancelAndFinishSpeechRecognizerAnswerCancel() throws Exception {
		host.step("wxVoicePlus.speechRecognizerConfiguration {appId:'app'}");
		host.step("wxVoicePlus.startSpeechRecognizer");
		host.step("wxVoicePlus.cancelSpeechRecognizer");
		host.step("wxVoicePlus.startSpeechRecognizer");
		host.step("mic hello");
		host.step("wxVoicePlus.finishSpeechRecognizer");
		host.step("wait 3");
		// The cancelled session and the finished one each end with a single cancel answer.
		assertEquals(2, answers("startSpeechRecognizer").size());
		assertEquals("cancel", answers("startSpeechRecognizer").get(0).getString("eventType"));
		assertEquals("cancel", answers("startSpeechRecognizer").get(1).getString("eventType"));
	}

	@Test
	public void continuousRecognitionGivesPartialAndFinalResultsUntilFinish() throws Exception {
		host.step("wxVoicePlus.speechRecognizerConfiguration {appId:'app'}");
		host.step("wxVoicePlus.startContinusRecognizer");
		host.step("mic one");
		host.step("wait 2");
		host.step("mic two");
		host.step("wait 2");
		host.step("wxVoicePlus.finishContinusRecognizer");
		host.step("mic three");
		host.step("wait 2");
		// Five answers: two for each of one and two, then cancel for the finish; three, spoken
		// after finish, adds nothing.
		List<JSONObject> results = answers("startContinusRecognizer");
		assertEquals(5, results.size());
		assertFalse(results.get(0).has("eventType"));
		assertEquals("\r\none\r\n", results.get(0).getString("result"));
		assertEquals("complete", results.get(1).getString("eventType"));
		assertEquals("\r\ntwo\r\n", results.get(3).getString("result"));
		assertEquals("complete", results.get(3).getString("eventType"));
		assertEquals("cancel", results.get(4).getString("eventType"));
	}

	@Test
	public void voiceDataReadRecognizesAFileAndAnswersErrors() throws Exception {
		File file = File.createTempFile("voice", ".pcm");
		// The file's bytes are recognized as if the mic heard them, so its text becomes the
		// result.
		Files.write(file.toPath(), "hi there".getBytes(StandardCharsets.UTF_8));
		host.step("wxVoicePlus.speechRecognizerConfiguration {appId:'app'}");
		host.step("wxVoicePlus.voiceDataRead {path:'" + file + "'}");
		assertEquals("complete", last("voiceDataRead").getString("eventType"));
		assertEquals("\r\nhithere\r\n", last("voiceDataRead").getString("result"));
		// An empty path gives an error whose msg is need path; the err object is what gets
		// recorded.
		host.step("wxVoicePlus.voiceDataRead {path:''}");
		assertEquals("need path", last("voiceDataRead").getString("msg"));
		// Reconfiguring with an empty appId makes the next read fail to start recognition.
		host.step("wxVoicePlus.speechRecognizerConfiguration {appId:''}");
		host.step("wxVoicePlus.voiceDataRead {path:'" + file + "'}");
		assertEquals("启动语音识别失败", last("voiceDataRead").getString("msg"));
	}

	@Test
	public void volumeListenerAnswersOnlyWhileRegistered() throws Exception {
		host.step("wxVoicePlus.speechRecognizerConfiguration {appId:'app'}");
		host.step("wxVoicePlus.addRecognizeVolumListener");
		host.step("mic hello");
		host.step("wxVoicePlus.startSpeechRecognizer");
		host.step("wait 0.5");
		// The count while registered; after removal, another half second must add none.
		int heard = answers("addRecognizeVolumListener").size();
		assertTrue(answers("addRecognizeVolumListener").get(0).getInt("volumn") > 0);
		host.step("wxVoicePlus.removeRecognizeVolumListener");
		host.step("wait 0.5");
		assertEquals(heard, answers("addRecognizeVolumListener").size());
	}

	@Test
	public void synthesizerConfigurationDefaultsToMp3() throws Exception {
		host.step("wxVoicePlus.speechSynthesizerConfiguration {appId:'app'}");
		host.step("wxVoicePlus.startSpeechSynthesizer {text:'hi'}");
		// With no voiceFormat the file ends in .mp3, in an mm folder on the mounted sdcard.
		assertTrue(answers("startSpeechSynthesizer").get(0).getString("recognizeFile").endsWith("/mm/wxVoice.mp3"));
	}

	@Test
	public void startSpeechSynthesizerWritesPlaysAndToastsPast1024() throws Exception {
		// voiceFormat 1 picks .wav.
		host.step("wxVoicePlus.speechSynthesizerConfiguration {appId:'app', voiceFormat:1}");
		host.step("wxVoicePlus.startSpeechSynthesizer {text:'hello'}");
		// The file holds the text bytes, so ApiHost's player gives 5 bytes (5 + 31) / 32 = 1 ms of
		// play, and wait 1 reaches finishPlaying.
		host.step("wait 1");
		String file = answers("startSpeechSynthesizer").get(0).getString("recognizeFile");
		assertTrue(file.endsWith("/mm/wxVoice.wav"));
		assertEquals("hello", new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));
		assertEquals("finishPlaying", answers("startSpeechSynthesizer").get(1).getString("eventType"));
		// 1025 characters is past the limit: a toast shows and no answer is added, leaving the
		// count at 2.
		host.step("wxVoicePlus.startSpeechSynthesizer {text:'" + new String(new char[1025]).replace('\0', 'x') + "'}");
		assertEquals("字符数超过1024", ShadowToast.getTextOfLatestToast());
		assertEquals(2, answers("startSpeechSynthesizer").size());
	}

	@Test
	public void startSpeechSynthesizerWritesToThePrivateDirWithoutSdcard() throws Exception {
		// With the sdcard removed the file goes to the app's private app_mediaFiles folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		host.step("wxVoicePlus.speechSynthesizerConfiguration {appId:'app'}");
		host.step("wxVoicePlus.startSpeechSynthesizer {text:'hi'}");
		String file = answers("startSpeechSynthesizer").get(0).getString("recognizeFile");
		assertTrue(file.endsWith("/app_mediaFiles/wxVoice.mp3"));
		assertEquals("hi", new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void cancelSpeechSynthesizerStopsPlayback() throws Exception {
		host.step("wxVoicePlus.speechSynthesizerConfiguration {appId:'app'}");
		// 1000 bytes play for (1000 + 31) / 32 = 32 ms and step does not advance the clock, so
		// cancel lands mid-play; the answers are the file, then cancel.
		host.step("wxVoicePlus.startSpeechSynthesizer {text:'" + new String(new char[1000]).replace('\0', 'x') + "'}");
		host.step("wxVoicePlus.cancelSpeechSynthesizer");
		host.step("wait 1");
		assertEquals(2, answers("startSpeechSynthesizer").size());
		assertEquals("cancel", last("startSpeechSynthesizer").getString("eventType"));
	}
}
