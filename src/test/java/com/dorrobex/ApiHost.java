/*
 * Drives module calls from a script under Robolectric and records their answers. The constructor
 * fakes the device: a mounted sdcard, an AudioRecord that reads from the mic queue, and a
 * MediaPlayer whose duration follows its file's size. step parses one line, runs it, then idles
 * the main looper so posted callbacks and toasts land before the next line; tests read the
 * recorded callbacks through answers.
 */
package com.dorrobex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The example host: an app whose script calls the modules through the stand-in engine, on a phone
 * with its sdcard mounted, under Robolectric. Run as mvn test -Dtest=ApiHost -Dscript=FILE, one
 * step a line, # for comments:
 * <pre>
 * module.method {json}        a script call; each callback prints as module.method -> {json}
 * gps lat lng unixSeconds [speed direction height radius]   a GPS fix
 * mic text                    the microphone hears the text (\n breaks a line), then silence
 * wait seconds                the clock and the main looper run on
 * </pre>
 * Toasts print as toast text. Audio plays for as long as its bytes last at 16 kHz 16-bit mono.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiHost {
	/**
	 * 16000 samples a second times 2 bytes is 32 bytes per millisecond.
	 */
	private static final int AUDIO_BYTES_PER_MS = 32;

	private final Context context = RuntimeEnvironment.getApplication();
	private final UZWebView webView = new UZWebView(context);
	/**
	 * Bytes queued by mic steps; the recorder drains it and hears zeros once it is empty.
	 */
	private final Queue<Byte> mic = new ArrayDeque<>();
	private final Map<String, List<JSONObject>> answers = new HashMap<>();
	/**
	 * Toasts already printed, so a step prints the latest toast only when the count has grown.
	 */
	private int toasts;

	public ApiHost() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
				// Reads never block or come up short: every request is filled in full, with
				// silence after the queued text.
				for (int i = offset; i < offset + size; i++) audioData[i] = mic.isEmpty() ? 0 : mic.poll();
				return size;
			}
		});
		// Duration in ms, rounded up: a 100-byte file gives (100 + 31) / 32 = 4 ms, an empty file
		// 0.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
				(int) ((new File(path(source)).length() + AUDIO_BYTES_PER_MS - 1) / AUDIO_BYTES_PER_MS), 0));
	}

	@Test
	public void run() throws Exception {
		for (String line : Files.readAllLines(Paths.get(System.getProperty("script")), StandardCharsets.UTF_8)) {
			step(line);
		}
	}

	public void step(String line) throws Exception {
		// Only the first word is split off, so JSON containing spaces stays whole in rest.
		String[] words = line.trim().split("\\s+", 2);
		String rest = words.length > 1 ? words[1] : "";
		if (words[0].isEmpty() || words[0].startsWith("#")) return;
		switch (words[0]) {
		case "gps":
			gps(rest.split("\\s+"));
			break;
		case "mic":
			// The two characters \n in the script become a real newline before the text is queued
			// as UTF-8 bytes.
			for (byte b : rest.replace("\\n", "\n").getBytes(StandardCharsets.UTF_8)) mic.add(b);
			break;
		case "wait":
			// Fractional seconds work: wait 2.5 runs 2500 ms of looper time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(rest) * 1000)));
			break;
		default:
			String name = words[0];
			// The module is everything before the first dot and the method everything after; a
			// name with no dot gives -1 here, and substring throws.
			int dot = name.indexOf('.');
			webView.call(name.substring(0, dot), name.substring(dot + 1), new JSONObject(rest.isEmpty() ? "{}" : rest),
					(ret, err) -> {
						System.out.println(name + " -> " + ret + (err != null ? " error " + err : ""));
						// An error callback records err rather than ret, which is why tests read
						// msg from the last answer.
						answers.computeIfAbsent(name, k -> new ArrayList<>()).add(err != null ? err : ret);
					});
		}
		// Runs what the module posted during the call, so its answers are in place when step
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** The callbacks of module.method so far, each a success's ret or an error's err. */
	public List<JSONObject> answers(String name) {
		return answers.getOrDefault(name, new ArrayList<>());
	}

	private void gps(String[] fields) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(Double.parseDouble(fields[0]));
		fix.setLongitude(Double.parseDouble(fields[1]));
		// Script times are Unix seconds; Location takes milliseconds.
		fix.setTime(Long.parseLong(fields[2]) * 1000);
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The optional fields come all four or none; fewer than four throws on a missing index.
		if (fields.length > 3) {
			fix.setSpeed(Float.parseFloat(fields[3]));
			fix.setBearing(Float.parseFloat(fields[4]));
			fix.setAltitude(Double.parseDouble(fields[5]));
			fix.setAccuracy(Float.parseFloat(fields[6]));
		}
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** The file a MediaPlayer was given: Robolectric's DataSource keeps it to itself. */
	private static String path(DataSource source) {
		try {
			Field field = DataSource.class.getDeclaredField("dataSource");
			field.setAccessible(true);
			return (String) field.get(source);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
