/*
 * Wraps one MediaPlayer that is reused for every file: playFile resets it, prepares the new source
 * synchronously and starts it. The callback hears when playing begins, when stop is called and
 * when the file reaches its end.
 */
package com.dorrobex.wximagerecognizer;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays an audio file with MediaPlayer and reports playing, stop and the end of the file to its
 * callback.
 */
public class Player {

	public interface PlayerCallback {
		void onGetPlayerStatePlaying();
		void onGetPlayerStatePause();
		void onGetPlayerStateStop();
		void onGetPlayerStatefinish();
	}

	private final PlayerCallback mCallback;
	private final MediaPlayer mMediaPlayer = new MediaPlayer();

	public Player(PlayerCallback callback) {
		mCallback = callback;
	}

	public void playFile(String path) {
		// reset returns the player to its idle state from any state, so a new file can be played
		// while another is playing or after stop.
		mMediaPlayer.reset();
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mCallback.onGetPlayerStatefinish();
			}
		});
		try {
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			// A source that cannot be loaded leaves the player idle and tells the callback
			// nothing.
			return;
		}
		mMediaPlayer.start();
		mCallback.onGetPlayerStatePlaying();
	}

	public void stop() {
		mMediaPlayer.stop();
		mCallback.onGetPlayerStateStop();
	}

	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}
}
