/*
 * Drives Recorder through recording, uploading, playback and the horn and NPC-talk variants under
 * Robolectric. External storage is a folder under target/sdcard, and a media provider records
 * every data source played and reports it as 500 ms long. Results are read from the native game's
 * log after the mark taken in setUp: showVoice volume reports, uploadvoicefile with a type and a
 * path, and playover when playback ends.
 */
package com.torrerix.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Drives Recorder as the game does. */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
	private static final String ID = "ab12cd";
	/**
	 * External storage is pointed here so that recordings land in a readable folder under the
	 * build directory.
	 */
	private static final Path SDCARD = Paths.get("target", "sdcard").toAbsolutePath();
	private static final File XHB = SDCARD.resolve(".xhb").toFile();
	/**
	 * Recorder keeps a recording as .xhb/recordvoice/<id>.mp3 on external storage.
	 */
	private static final File RECORDING = new File(XHB, "recordvoice/" + ID + ".mp3");
	private static final File NPC_TALK = new File(XHB, "npc1.mp3");

	private final List<DataSource> played = new CopyOnWriteArrayList<DataSource>();
	private Activity activity;
	private Recorder recorder;
	private int mark;

	@BeforeClass
	public static void loadGame() {
		System.loadLibrary("game");
	}

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(SDCARD);
		// Each prepared source is kept in played and given a 500 ms duration, so the one second of
		// idling in playToTheEnd completes playback.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(500, 0);
		});
		// Files from earlier tests are deleted, because whether a local file exists decides
		// between playing it and streaming.
		RECORDING.delete();
		NPC_TALK.delete();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		recorder = new Recorder();
		mark = TestHost.gameLog().size();
	}

	private List<String> game() {
		List<String> log = TestHost.gameLog();
		return log.subList(mark, log.size());
	}

	/** How many of the game's calls since setUp start with the prefix. */
	private long calls(String prefix) {
		return game().stream().filter(line -> line.startsWith(prefix)).count();
	}

	/** The microphone's part: Robolectric's recorder writes no file. */
	private void speak() throws Exception {
		RECORDING.getParentFile().mkdirs();
		Files.write(RECORDING.toPath(), new byte[]{1, 2, 3});
	}

	private void playToTheEnd() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void recordsUploadsAndPlaysTheRecordingBack() throws Exception {
		recorder.startRecording(activity, ID);
		speak();
		// Volume reports come from another thread; waiting for the first shows that recording is
		// under way before it is stopped.
		TestHost.waitFor(() -> game().contains("showVoice 0"));
		// With "1" the file is kept and uploaded, which the game sees as "uploadvoicefile 1
		// <path>".
		recorder.stopRecording(activity, "1", ID);

		assertTrue(RECORDING.exists());
		assertTrue(game().contains("uploadvoicefile 1 " + RECORDING.getPath()));

		recorder.startPlay(activity, ID, "s1");
		assertEquals(List.of(DataSource.toDataSource(RECORDING.getPath())), played);
		playToTheEnd();
		assertEquals("playover", game().get(game().size() - 1));
	}

	@Test
	public void stopUploadsOnlyOnOneAndEndsTheVolumeReports() throws Exception {
		recorder.startRecordingworldhorn(activity, ID);
		speak();
		recorder.stopRecordingworldhorn(activity, "1", ID);
		assertTrue(game().contains("uploadvoicefile 2 " + RECORDING.getPath()));

		recorder.startRecording(activity, ID);
		speak();
		TestHost.waitFor(() -> calls("showVoice ") > 0);
		// With "0" the recording is deleted and nothing is uploaded, so the count stays at the one
		// type 2 horn upload.
		recorder.stopRecording(activity, "0", ID);
		assertFalse(RECORDING.exists());
		assertEquals(1, calls("uploadvoicefile"));

		// Two samples taken 300 ms apart must match, which shows that the volume reports stopped
		// along with the recording.
		Thread.sleep(150);
		long levels = calls("showVoice ");
		Thread.sleep(300);
		assertEquals(levels, calls("showVoice "));
	}

	@Test
	public void playsTheLocalFileOrElseStreams() throws Exception {
		recorder.startPlay(activity, ID, "s1");
		// With no local file, the recording is streamed from a remote .amr address built from the
		// server name and the upper-cased ID and its first four characters.
		assertEquals(List.of(DataSource.toDataSource("http://f.qcloudcos.com/YOUR_APP_ID/mp3/s1/AB12/AB12CD.amr")),
				played);
		playToTheEnd();
		assertEquals(List.of("playover"), game());

		recorder.playUrlMusicworldhorn("http://127.0.0.1/horn/1.amr", "s1");
		assertEquals(DataSource.toDataSource("http://127.0.0.1/horn/1.amr"), played.get(1));

		// The NPC clip plays only if its file exists: the first call adds no source, and the
		// second, made after the file is written, adds one.
		recorder.startPlay_npctalk(activity, NPC_TALK.getName());
		assertEquals(2, played.size());
		Files.write(NPC_TALK.toPath(), new byte[]{1});
		recorder.startPlay_npctalk(activity, NPC_TALK.getName());
		assertEquals(3, played.size());
	}
}
