// Stand-in for the WeChat voice SDK, which is not to be had here: the recognizer, its server and the microphone.
// Audio is PCM whose non-zero bytes carry UTF-8 text and whose zero bytes are silence, and what is
// recognized is the text heard. The microphone is android.media.AudioRecord (16 kHz, 16 bit, mono),
// read in chunks on the main looper; appendData feeds the session instead.
package com.qq.wx.voice.data.recognizer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class VoiceRecognizer {
	public static final int ERROR_NOT_INITED = -1, ERROR_NO_SPEECH = -2;
	private static final int BYTES_PER_MS = 32, CHUNK_MS = 100;
	private static final VoiceRecognizer sInstance = new VoiceRecognizer();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private VoiceRecognizerListener mListener;
	private boolean mInited, mContRes, mContReco;
	private int mSilentTime, mTimeout;
	private AudioRecord mRecord;
	// The session: whether it runs, whether it heard speech, the text of the utterance, the bytes of
	// silence since that text, and all bytes heard.
	private boolean mActive, mSpoke;
	private final ByteArrayOutputStream mUtterance = new ByteArrayOutputStream();
	private long mSilence, mListened;

	private final Runnable mReader = new Runnable() {
		@Override
		public void run() {
			byte[] chunk = new byte[CHUNK_MS * BYTES_PER_MS];
			int length = mRecord.read(chunk, 0, chunk.length);
			if (length > 0) hear(chunk, 0, length);
			if (mRecord != null) mHandler.postDelayed(this, CHUNK_MS);
		}
	};

	public static VoiceRecognizer shareInstance() {
		return sInstance;
	}

	public void setListener(VoiceRecognizerListener listener) { mListener = listener; }
	/** The result is text whatever the type. */
	public void setResultType(int resultType) {}
	/** Milliseconds of silence after speech that end an utterance. */
	public void setSilentTime(int silentTime) { mSilentTime = silentTime; }
	/** Partial results while an utterance goes on. */
	public void setContRes(boolean contRes) { mContRes = contRes; }
	/** Listening on after an utterance. */
	public void setContReco(boolean contReco) { mContReco = contReco; }
	/** Milliseconds to wait for speech; 0 waits for ever. */
	public void setTimeout(int timeout) { mTimeout = timeout; }

	public int init(Context context, String appId) {
		mInited = !TextUtils.isEmpty(appId);
		return mInited ? 0 : ERROR_NOT_INITED;
	}

	public int start() {
		if (!mInited) return ERROR_NOT_INITED;
		stopMicrophone();
		mActive = true;
		mSpoke = false;
		mUtterance.reset();
		mSilence = mListened = 0;
		mListener.onGetVoiceRecordState(VoiceRecordState.Start);
		mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, CHUNK_MS * BYTES_PER_MS);
		mRecord.startRecording();
		mHandler.postDelayed(mReader, CHUNK_MS);
		return 0;
	}

	/** Feeds audio to the session in place of the microphone; end closes it with the final result. */
	public int appendData(byte[] data, int offset, int length, boolean end) {
		stopMicrophone();
		if (length > 0 && mActive) hear(data, offset, length);
		if (end && mActive) {
			deliver(true);
			finish();
		}
		return 0;
	}

	public void cancel() {
		finish();
		mListener.onGetVoiceRecordState(VoiceRecordState.Canceled);
	}

	private void stopMicrophone() {
		mHandler.removeCallbacks(mReader);
		if (mRecord != null) {
			mRecord.stop();
			mRecord.release();
			mRecord = null;
		}
	}

	private void hear(byte[] data, int offset, int length) {
		boolean text = false;
		int peak = 0;
		for (int i = offset; i < offset + length; i++) {
			if (data[i] != 0) {
				mUtterance.write(data[i]);
				mSpoke = text = true;
				mSilence = 0;
			} else if (mUtterance.size() > 0) {
				mSilence++;
			}
			if (i % 2 == 1) peak = Math.max(peak, Math.abs((short) ((data[i - 1] & 0xff) | (data[i] << 8))));
		}
		mListened += length;
		mListener.onVolumeChanged(peak * 100 / 32768);
		if (text && mContRes) deliver(false);
		if (mUtterance.size() > 0 && mSilence >= (long) mSilentTime * BYTES_PER_MS) {
			deliver(true);
			mUtterance.reset();
			if (!mContReco) finish();
		} else if (!mSpoke && mTimeout > 0 && mListened >= (long) mTimeout * BYTES_PER_MS) {
			finish();
			mListener.onGetError(ERROR_NO_SPEECH);
		}
	}

	private void finish() {
		stopMicrophone();
		mActive = false;
	}

	private void deliver(boolean isEnd) {
		VoiceRecognizerResult result = new VoiceRecognizerResult();
		result.isEnd = isEnd;
		for (String line : new String(mUtterance.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
			if (line.isEmpty()) continue;
			VoiceRecognizerResult.Word word = new VoiceRecognizerResult.Word();
			word.text = line;
			result.words.add(word);
		}
		mListener.onGetResult(result);
	}
}
