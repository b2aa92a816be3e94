/*
 * Exercises the live view's controls against a CameraStandIn over LAN (mode 2) and P2P (0). Each
 * test opens the view with LiveView.open, taps or touches a control, then runs the screen with
 * until. It checks both the icon the app shows and the value the camera recorded under keys such
 * as State.IRLight, State.GPIO1 or AudioVolume.Mic. Storage space, audio playback and the
 * microphone are faked through Robolectric shadows. until and drawing are also used by
 * ConnectTest.
 */
package com.es.jupiter.ibabyview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import stubs.camera.CameraStandIn;

/** The live view's own controls: snapshot, recording, lights, pan/tilt, cover, audio, noise threshold, volumes. */
@RunWith(RobolectricTestRunner.class)
public class LiveControlsTest {
	/**
	 * Started new before each test, and stopped after it together with the sound threads of the
	 * views LiveView opened.
	 */
	CameraStandIn camera;

	@Before
	public void setUp() throws Exception { camera = LiveView.startCamera(); }

	@After
	public void tearDown() { LiveView.stop(camera); }

	/** The phone's storage, mounted, with the given free megabytes. */
	static void freeMegabytes(int mb) {
		// Storage must be mounted, or the app reports a missing card before it ever checks the
		// space.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 1<<20 blocks in all, with mb*256 of them free and available. At ShadowStatFs's
		// 4096-byte blocks, 256 blocks make one megabyte, so 2048 gives 2 GB free and 900 gives
		// less than the 1024 MB the app asks for.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, mb * 256, mb * 256);
	}

	static File appFolder(ELCamActivity cam) {
		// Snapshots and recordings are saved in a folder of external storage named after app_name.
		return new File(Environment.getExternalStorageDirectory(), cam.getString(R.string.app_name));
	}

	static File[] files(ELCamActivity cam, String suffix) {
		// listFiles returns null when the folder does not exist yet, as before the first save;
		// that becomes an empty array so callers can count.
		File[] f = appFolder(cam).listFiles((d, n) -> n.endsWith(suffix));
		return f == null ? new File[0] : f;
	}

	/**
	 * The resource id the button's drawable was made from, so icons are compared by id.
	 */
	static int icon(View v) { return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId(); }

	/** Android draws the GL view of every mode; Robolectric does not, so the test does. */
	static GLSurfaceView.Renderer drawing(ELCamActivity cam) throws Exception {
		GLSurfaceView.Renderer r = LiveView.renderer(cam);
		// LiveView.open may already have called onSurfaceCreated for P2P and relay views while it
		// waited, so only the LAN view is given it here before frames are drawn.
		if (cam.m_SourceType == VideoGLSurfaceView.SourceType.SOURCE_TYPE_LOCALLAN)
			r.onSurfaceCreated(null, null);
		LiveView.draw(cam, r, 300);
		return r;
	}

	static void until(ELCamActivity cam, GLSurfaceView.Renderer r, BooleanSupplier done) throws InterruptedException {
		// Runs up to 300 rounds of about 20 ms, roughly 6 s. With a null renderer, each round only
		// runs the looper.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
			LiveView.draw(cam, r, 20);
		// Checked once more, so a timeout fails here as an assertion instead of letting the test
		// go on.
		assertTrue(done.getAsBoolean());
	}

	static String message(AlertDialog d) { return shadowOf(d).getMessage().toString(); }

	@Test
	public void snapshotFromTheButtonAndOnTheCameraRequestGoesToTheAppFolder() throws Exception {
		ELCamActivity cam = LiveView.open(camera, 2);
		GLSurfaceView.Renderer r = drawing(cam);
		// Set after opening, so the app's free-space check sees 2 GB, above its 1 GB limit.
		freeMegabytes(2048);
		cam.findViewById(R.id.ImageButtonSnapshot).performClick();
		// The file is counted straight after the tap, without running the screen, so the save must
		// finish within the click.
		File[] saved = files(cam, ".jpg");
		assertEquals(1, saved.length);
		byte[] jpeg = Files.readAllBytes(saved[0].toPath());
		// A JPEG starts with the bytes FF D8, so this checks that the file is an image.
		assertEquals(0xFF, jpeg[0] & 0xFF);
		assertEquals(0xD8, jpeg[1] & 0xFF);
		// The camera asks the app for a snapshot, and the app must save a second file with no tap.
		camera.requestSnapshot();
		until(cam, r, () -> files(cam, ".jpg").length == 2);
		// made of the stream's frames: two snapshots apart differ
		File[] both = files(cam, ".jpg");
		assertFalse(Arrays.equals(Files.readAllBytes(both[0].toPath()), Files.readAllBytes(both[1].toPath())));
	}

	@Test
	public void underOneGigabyteFreeSnapshotAndRecordingSayWhy() throws Exception {
		ELCamActivity cam = LiveView.open(camera, 0);
		// 900 MB is below the 1024 MB the app needs for either action.
		freeMegabytes(900);
		cam.findViewById(R.id.ImageButtonSnapshot).performClick();
		assertEquals(cam.getString(R.string.free_space_less_1024M_snapshot), message(ShadowAlertDialog.getLatestAlertDialog()));
		cam.findViewById(R.id.recordButton).performClick();
		assertEquals(cam.getString(R.string.free_space_less_1024M_video_record), message(ShadowAlertDialog.getLatestAlertDialog()));
		// A refused recording leaves the view not recording, and the refused snapshot wrote no
		// file.
		assertFalse(cam.cameraView.isRecording());
		assertEquals(0, files(cam, ".jpg").length);
	}

	@Test
	public void recordingKeepsTheStreamShowsItsTimeAndStopsByHandAndAfterTwentySeconds() throws Exception {
		ELCamActivity cam = LiveView.open(camera, 2);
		GLSurfaceView.Renderer r = drawing(cam);
		freeMegabytes(2048);
		View record = cam.findViewById(R.id.recordButton);
		record.performClick();
		// While recording, the button shows stop_2; once recording stops it shows record_2 again.
		assertEquals(R.drawable.stop_2, icon(record));
		// About 2.3 s of frames, so the elapsed time reads 2 or 3 seconds depending on when the
		// timer ticked.
		LiveView.draw(cam, r, 2300);
		String time = ((TextView) cam.findViewById(R.id.textViewRecordVideoFileName)).getText().toString();
		assertTrue(time, time.matches("00:00:0[23]"));
		record.performClick();
		assertFalse(cam.cameraView.isRecording());
		assertEquals(R.drawable.record_2, icon(record));
		// the file holds the camera's frames as sent: "SF", I-frame flag, number n, then (n * 7 + i)
		byte[] avi = Files.readAllBytes(files(cam, ".avi")[0].toPath());
		// Frames are either 320 or 640 bytes long. If a second "SF" starts at byte 320, they are
		// 320 long.
		int size = avi[320] == 'S' && avi[321] == 'F' ? 320 : 640;
		// There must be at least ten whole frames, with no partial frame at the end.
		assertTrue(avi.length >= 10 * size && avi.length % size == 0);
		for (int at = 0; at < avi.length; at += size) {
			assertEquals("SF", new String(avi, at, 2, StandardCharsets.ISO_8859_1));
			// Byte 3 of each frame is its number n, and each byte i from 4 on is (n*7 + i) cut to
			// a byte. For example, frame 2 holds 18 at byte 4 and 19 at byte 5.
			for (int i = 4; i < size; i++)
				assertEquals((byte) (avi[at + 3] * 7 + i), avi[at + i]);
		}
		record.performClick();
		assertTrue(cam.cameraView.isRecording());
		// Recording is started again and the looper is moved 21 s, past the twenty-second limit,
		// so the app's own stop runs.
		ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
		assertFalse(cam.cameraView.isRecording());
		assertEquals(R.drawable.record_2, icon(record));
	}

	@Test
	public void irLightAndBulbIconsFollowTheCamera() throws Exception {
		ELCamActivity cam = LiveView.open(camera, 2);
		GLSurfaceView.Renderer r = drawing(cam);
		View light = cam.findViewById(R.id.lightButton), bulb = cam.findViewById(R.id.bulbButton);
		// the icons offer the next action: ir_on while the IR light is off
		until(cam, r, () -> icon(light) == R.drawable.ir_on);
		light.performClick();
		// The camera's IR state must turn to "1", and the icon must then offer turning it off.
		until(cam, r, () -> "1".equals(camera.get("State.IRLight")) && icon(light) == R.drawable.ir_off);
		// the live bar's "IR" button is the same control
		ArrayList<View> ir = new ArrayList<>();
		// Finds the live bar's button by its text "IR" and taps the first match.
		cam.findViewById(R.id.fl_liveBar).findViewsWithText(ir, "IR", View.FIND_VIEWS_WITH_TEXT);
		ir.get(0).performClick();
		until(cam, r, () -> "0".equals(camera.get("State.IRLight")) && icon(light) == R.drawable.ir_on);
		// The bulb starts off and shows bulb_off before it is switched on through GPIO1.
		assertEquals(R.drawable.bulb_off, icon(bulb));
		bulb.performClick();
		until(cam, r, () -> "1".equals(camera.get("State.GPIO1")) && icon(bulb) == R.drawable.bulb_on);
	}

	@Test
	public void bulbIconFollowsTheCameraOverP2P() throws Exception {
		ELCamActivity cam = LiveView.open(camera, 0);
		GLSurfaceView.Renderer r = drawing(cam);
		View bulb = cam.findViewById(R.id.bulbButton);
		bulb.performClick();
		// Over P2P the same bulb control must reach the camera, with the icon following it both
		// ways.
		until(cam, r, () -> "1".equals(camera.get("State.GPIO1")) && icon(bulb) == R.drawable.bulb_on);
		bulb.performClick();
		until(cam, r, () -> "0".equals(camera.get("State.GPIO1")) && icon(bulb) == R.drawable.bulb_off);
	}

	@Test
	public void panTiltArrowsMoveOnTapAndRunWhileHeld() throws Exception {
		ELCamActivity cam = LiveView.open(camera, 2);
		cam.findViewById(R.id.PtzButton).performClick();
		assertEquals(View.VISIBLE, cam.findViewById(R.id.PTZ_Layout).getVisibility());
		int[] arrows = { R.id.iv_ptz_up, R.id.iv_ptz_down, R.id.iv_ptz_left, R.id.iv_ptz_right };
		// The write the camera must receive while each arrow is held, in the same order as arrows.
		String[] run = { "id=60&len=3&cmd=8141C2", "id=60&len=3&cmd=810182", "id=62&len=3&cmd=8141C2", "id=62&len=3&cmd=810182" };
		for (int i = 0; i < 4; i++) {
			View arrow = cam.findViewById(arrows[i]);
			// direction is "1" to "4" for up, down, left and right. The first 29 characters of
			// held are "action=write&id=60&len=3&cmd=" (or id=62), so stop keeps that prefix and
			// replaces the command with 810081.
			String direction = String.valueOf(i + 1), held = "action=write&" + run[i], stop = held.substring(0, 29) + "810081";
			arrow.performClick();
			// A short tap is a single move, which the camera records as State.PTMove.
			until(cam, null, () -> direction.equals(camera.get("State.PTMove")));
			arrow.performLongClick();
			until(cam, null, () -> held.equals(camera.get("State.I2C")));
			// Lifting the finger must send the stop write.
			arrow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			until(cam, null, () -> stop.equals(camera.get("State.I2C")));
		}
	}

	@Test
	public void videoButtonCoversAndUncoversTheVideo() throws Exception {
		// bShowVideo is static, so it is set before opening; every run then starts with the video
		// shown, whatever an earlier test left.
		ELCamActivity.bShowVideo = true;
		ELCamActivity cam = LiveView.open(camera, 2);
		View video = cam.findViewById(R.id.videoButton);
		video.performClick();
		// Covering the video also hides the frame-rate label.
		assertEquals(View.VISIBLE, cam.cameraCoverView.getVisibility());
		assertEquals(View.INVISIBLE, cam.fpsTextView.getVisibility());
		assertEquals(R.drawable.video_on, icon(video));
		video.performClick();
		assertEquals(View.INVISIBLE, cam.cameraCoverView.getVisibility());
		assertEquals(R.drawable.video_off, icon(video));
	}

	@Test
	public void listeningPlaysTheCameraSoundOverLan() throws Exception {
		listeningPlaysTheCameraSound(2);
	}

	@Test
	public void listeningPlaysTheCameraSoundOverP2P() throws Exception {
		listeningPlaysTheCameraSound(0);
	}

	/**
	 * Shared by the LAN and P2P tests: turns the camera's sound on, stops it, and checks the
	 * loudest sample of what reached AudioTrack.
	 */
	void listeningPlaysTheCameraSound(int mode) throws Exception {
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		// Called with each buffer the app writes to an AudioTrack, off the test thread, so played
		// is guarded by its own lock.
		ShadowAudioTrack.OnAudioDataWrittenListener ear = (track, data, format) -> {
			synchronized (played) { played.writeBytes(data); }
		};
		// The listener is registered on ShadowAudioTrack itself, so finally removes it; otherwise
		// it would keep collecting in later tests.
		ShadowAudioTrack.addAudioDataListener(ear);
		try {
			ELCamActivity cam = LiveView.open(camera, mode);
			GLSurfaceView.Renderer r = drawing(cam);
			View audio = cam.findViewById(R.id.audioButton);
			audio.performClick(); // the view starts with listening set but nothing playing: this turns it off
			assertEquals(R.drawable.audio_on, icon(audio));
			audio.performClick();
			// audio_zz is the icon while sound is playing.
			assertEquals(R.drawable.audio_zz, icon(audio));
			// 8192 bytes is 4096 16-bit samples, enough to contain the tone's peaks.
			until(cam, r, () -> { synchronized (played) { return played.size() >= 8192; } });
			audio.performClick();
			// Turning listening off must end the thread that fed the player.
			assertFalse(cam.mSampleThread.isAlive());
			byte[] pcm;
			synchronized (played) { pcm = played.toByteArray(); }
			int loudest = 0;
			for (int i = 0; i + 1 < pcm.length; i += 2)
				loudest = Math.max(loudest, Math.abs((short) (pcm[i] & 0xFF | pcm[i + 1] << 8)));
			assertTrue(loudest > 1000 && loudest <= 2000); // the camera's 440 Hz tone
		} finally {
			ShadowAudioTrack.removeAudioDataListener(ear);
		}
	}

	@Test
	public void talkingPostsTheMicrophoneToTheCamera() throws Exception {
		// fed[0] counts the reads and fed[1] adds up the bytes handed to the app.
		int[] fed = { 0, 0 };
		ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] a, int offset, int size, boolean blocking) {
				// The sixth read reports end of input, so five buffers are fed, filled with the
				// values 1 to 5.
				if (fed[0]++ == 5)
					return -1; // the microphone closes
				Arrays.fill(a, offset, offset + size, (byte) fed[0]);
				fed[1] += size;
				return size;
			}
		});
		ELCamActivity cam = LiveView.open(camera, 2);
		View talk = cam.findViewById(R.id.talkButton);
		talk.performClick();
		assertEquals(R.drawable.talk_off, icon(talk));
		until(cam, null, () -> camera.get("State.Talk.Bytes") != null);
		// The camera must have received exactly the bytes the microphone produced, with none added
		// or dropped.
		assertEquals(String.valueOf(fed[1]), camera.get("State.Talk.Bytes"));
		assertTrue(fed[1] > 0);
	}

	@Test
	public void noiseSliderShowsTheCameraThresholdAndSendsANewOne() throws Exception {
		ELCamActivity cam = LiveView.open(camera, 2);
		VerticalSeekBar bar = cam.findViewById(R.id.MseekBarVDT);
		// The bar shows the threshold minus 35: max 65 for 100, and progress 40 for the camera's
		// 75.
		assertEquals(100 - 35, bar.getMax());
		assertEquals(75 - 35, bar.getProgress());
		// A touch a tenth of the way down the bar, which must move it off 40.
		float y = bar.getHeight() / 10f;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
		assertNotEquals(40, bar.getProgress());
		// The threshold sent is progress plus 35, so a progress of 50 must appear on the camera as
		// "85".
		until(cam, null, () -> String.valueOf(bar.getProgress() + 35).equals(camera.get("VolumeDetection.Threshold")));
	}

	@Test
	public void microphoneAndSpeakerDialogsShowAndSetTheCameraVolumes() throws Exception {
		ELCamActivity cam = LiveView.open(camera, 2);
		// The speaker volume is set to 8 so both dialogs start from known values; the microphone's
		// 5 comes from the camera's seeded values.
		camera.set("AudioVolume.Spk", "8");
		int[] buttons = { R.id.imageButton6, R.id.volumBtn };
		String[][] cases = { { "AudioVolume.Mic", "5", "7" }, { "AudioVolume.Spk", "8", "2" } };
		for (int i = 0; i < 2; i++) {
			String[] c = cases[i];
			// Kept so the wait below accepts only a dialog opened by this tap, not the one from
			// the previous round.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			cam.findViewById(buttons[i]).performClick();
			// The wait needs both a new dialog and its seek bar in place before the bar is read.
			until(cam, null, () -> ShadowAlertDialog.getLatestAlertDialog() != before
					&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.volumSeekBar) != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			SeekBar volume = dialog.findViewById(R.id.volumSeekBar);
			assertEquals(Integer.parseInt(c[1]), volume.getProgress());
			volume.setProgress(Integer.parseInt(c[2]));
			// setProgress alone does not call onStopTrackingTouch, so the test calls it as a
			// finger lift would. The camera's value is expected to change only after that.
			shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
			until(cam, null, () -> c[2].equals(camera.get(c[0])));
			dialog.findViewById(R.id.volumOkBtn).performClick();
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void musicButtonSendsASongForTheCameraToPlayAndStopsIt() throws Exception {
		ELCamActivity cam = LiveView.open(camera, 2);
		byte[] mp3 = "ID3 lullaby".getBytes();
		// A song file holding these bytes, made by SettingsTest.song for the app to list.
		File song = SettingsTest.song(cam, mp3);
		cam.findViewById(R.id.uploadMP3Button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.findViewById(R.id.mp3List);
		// populateItems makes the list build its rows, so the first row can be tapped.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		until(cam, null, () -> ("playing " + song.getName()).equals(camera.get("State.MP3")));
		// The camera must hold an exact copy of the uploaded song.
		assertArrayEquals(mp3, Files.readAllBytes(new File(camera.uploadsDir(), song.getName()).toPath()));
		cam.findViewById(R.id.uploadMP3Button).performClick();
		// Reopening the dialog and pressing its negative button stops the playing song.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		until(cam, null, () -> "stopped".equals(camera.get("State.MP3")));
	}
}
