/*
 * Covers playing recordings three ways. Over P2P, JsonPlayBackDialog lists the camera's files in
 * pages and folders. Over LAN, folder lists hand an HTTP URL to a VideoView and can delete files.
 * On the phone, a PlaybackView is drawn by hand. Tests move through a chain of dialogs with next,
 * tap and press, each waiting for the following dialog to open, while await keeps the looper (and,
 * over P2P, the renderer) running. The camera records what it was asked in keys such as
 * State.Playback and State.Deleted.
 */
package com.es.jupiter.ibabyview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.es.jupiter.ibabyview.playRecord.PlaybackView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.camera.CameraStandIn;

/** Playback of recordings: on the camera over P2P and LAN, and on the phone. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	CameraStandIn camera;
	/**
	 * Set by each test when it opens the view; await and the helpers read it.
	 */
	ELCamActivity cam;
	/**
	 * Only the P2P tests set it; while it is null, await just runs the looper.
	 */
	GLSurfaceView.Renderer renderer;

	@Before
	public void setUp() throws Exception { camera = LiveView.startCamera(); }

	@After
	public void tearDown() { LiveView.stop(camera); }

	/** A recording of n bytes at the path under dir. */
	static File recording(File dir, String path, int n) throws Exception {
		File f = new File(dir, path);
		// Creates parent folders such as 20240101 first.
		f.getParentFile().mkdirs();
		byte[] b = new byte[n];
		// Each byte is its index cut to a byte, so the contents repeat 0 to 255.
		for (int i = 0; i < n; i++) b[i] = (byte) i;
		return Files.write(f.toPath(), b).toFile();
	}

	/** Runs the screen (drawing frames over P2P) until the condition holds. */
	void await(String what, BooleanSupplier done) throws Exception {
		// Fails after 15 s of wall time. Each round draws a frame if there is a renderer, then
		// idles 20 ms.
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); LiveView.draw(cam, renderer, 20))
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
	}

	/** Taps the playback button in the live bar and then the remote or local source. */
	void playback(int source) {
		((ViewGroup) cam.findViewById(R.id.ll_liveBar)).getChildAt(0).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(source).performClick();
	}

	/** The next dialog that opens (after the given one). */
	Dialog next(Dialog after) throws Exception {
		// Waits for a dialog other than after that is also showing, since the latest dialog may
		// already be closed.
		await("a dialog", () -> ShadowDialog.getLatestDialog() != after && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	static ListView list(Dialog d, int id) {
		ListView lv = d.findViewById(id);
		// Builds the rows so they can be read and tapped.
		shadowOf(lv).populateItems();
		return lv;
	}

	/** The names the list shows, row by row. */
	static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<>();
		// The first text in each row is taken as its name.
		for (int i = 0; i < lv.getChildCount(); i++) out.add(AppHost.texts(lv.getChildAt(i)).get(0));
		return out;
	}

	static View row(ListView lv, String name) {
		int i = rows(lv).indexOf(name);
		// Fails with the list's rows when the name is missing, instead of going on with index -1.
		assertTrue(name + " in " + rows(lv), i >= 0);
		return lv.getChildAt(i);
	}

	/** Taps the row that shows the name. */
	static void click(ListView lv, String name) {
		int i = rows(lv).indexOf(name);
		// The row's index is passed as both position and id.
		lv.performItemClick(row(lv, name), i, i);
	}

	/** Taps the row that shows the name; the dialog that follows it. */
	Dialog tap(Dialog d, int listId, String name) throws Exception {
		click(list(d, listId), name);
		return next(d);
	}

	Dialog press(Dialog d, int id) throws Exception {
		d.findViewById(id).performClick();
		return next(d);
	}

	/** Confirms the question on screen (its button's click runs through the main looper). */
	static void yes() throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the looper so the click's work is done before the test checks its result.
		AppHost.idleFor(0);
	}

	static String text(Dialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

	String progress() { return ((TextView) cam.findViewById(R.id.textViewP2PPlayProgress)).getText().toString(); }

	/**
	 * Live means no playback mode and the live bar visible again.
	 */
	boolean live() { return ELCamActivity.m_playbackMode == ELCamActivity.PlaybackMode.PLAYBACKMODE_NONE && cam.findViewById(R.id.ll_liveBar).getVisibility() == View.VISIBLE; }

	/** P2P: opens the camera's list and plays its one recording in /20240101. */
	void playOverP2P() throws Exception {
		// Kept so next waits for the dialog this tap opens, not an older one.
		Dialog before = ShadowDialog.getLatestDialog();
		playback(R.id.bt_Remote_play);
		Dialog d = tap(next(before), R.id.listView_p2p_play_list, "20240101");
		click(list(d, R.id.listView_p2p_play_list), "clip.mp4");
		// Playback has started once the camera reports the path it is playing.
		await("the camera playing", () -> "/20240101/clip.mp4".equals(camera.get("State.Playback")));
	}

	@Test
	public void p2pListPagesFoldersBackThenPlayWithProgressAndStop() throws Exception {
		File rec = camera.recordingsDir();
		// Ten folders, 20240102 to 20240111, plus 20240101 below make eleven: one more than a page
		// of ten.
		for (int day = 2; day <= 11; day++) new File(rec, String.format("202401%02d", day)).mkdirs();
		// 30 KiB, so playback is still running when the test stops it.
		recording(rec, "20240101/clip.mp4", 30 * 1024);
		cam = LiveView.open(camera, 0);
		renderer = LiveView.renderer(cam);
		Dialog before = ShadowDialog.getLatestDialog();
		playback(R.id.bt_Remote_play);
		Dialog d = next(before);
		assertTrue(d instanceof JsonPlayBackDialog);
		// Eleven folders at ten a page make two pages.
		assertEquals("1/2", text(d, R.id.textView_p2p_play_page));
		assertEquals(10, rows(list(d, R.id.listView_p2p_play_list)).size());
		d = press(d, R.id.imageButton_p2p_page_down);
		assertEquals("2/2", text(d, R.id.textView_p2p_play_page));
		// The second page holds only the eleventh folder.
		assertEquals(List.of("20240111"), rows(list(d, R.id.listView_p2p_play_list)));
		d = press(d, R.id.imageButton_p2p_page_up);
		assertEquals("1/2", text(d, R.id.textView_p2p_play_page));
		d = tap(d, R.id.listView_p2p_play_list, "20240101");
		assertEquals("/20240101", text(d, R.id.textView_p2p_play_path));
		assertEquals(List.of("clip.mp4"), rows(list(d, R.id.listView_p2p_play_list)));
		d = press(d, R.id.imageButton_p2p_back);
		// Back at the top, the path is empty and the page is the first again.
		assertEquals("", text(d, R.id.textView_p2p_play_path));
		assertEquals("1/2", text(d, R.id.textView_p2p_play_page));
		// Closes the list; playOverP2P then opens it again from the start.
		d.findViewById(R.id.button_P2P_play_cancel).performClick();

		playOverP2P();
		assertEquals(ELCamActivity.PlaybackMode.PLAYBACKMODE_P2P_VIDEO, ELCamActivity.m_playbackMode);
		// A progress between 1% and 99% shows playback under way but not finished.
		await("progress", () -> progress().matches("[1-9]\\d?%"));
		((ViewGroup) cam.findViewById(R.id.ll_playBar)).getChildAt(0).performClick();
		// After the play bar's first button is tapped, the view must return to live and the
		// camera's playback state must be cleared.
		await("live view again", this::live);
		assertEquals("", camera.get("State.Playback"));
		int stoppedAt = Integer.parseInt(progress().replace("%", ""));
		// The stop came before the end, so the progress stays below 100%.
		assertTrue(progress(), stoppedAt < 100);
	}

	@Test
	public void p2pPlaybackStopsItselfAtTheEnd() throws Exception {
		// 20 KiB, played to the end with no stop.
		recording(camera.recordingsDir(), "20240101/clip.mp4", 20 * 1024);
		cam = LiveView.open(camera, 0);
		renderer = LiveView.renderer(cam);
		playOverP2P();
		await("live view again", this::live);
		// Reaching the end leaves the progress at 100%, and the app stops playback by itself.
		assertEquals("100%", progress());
		assertEquals("", camera.get("State.Playback"));
	}

	@Test
	public void lanListOpensFoldersPlaysAFileAndDeletesOne() throws Exception {
		File rec = camera.recordingsDir();
		// seedSamples fills the camera's recordings with the days, hour folders and files checked
		// below.
		CameraStandIn.seedSamples(rec);
		cam = LiveView.open(camera, 2);
		// LAN files play straight from the camera's HTTP server on port 8080, under
		// /record/day/hour/.
		String base = "http://" + LiveView.host() + ":8080/record/20240101/07/";
		// The same route is walked twice: once to play the video and once to delete the snapshot.
		for (String file : new String[] {"20240101_070000_1.mp4", "20240101_070500_1.jpg"}) {
			Dialog before = ShadowDialog.getLatestDialog();
			playback(R.id.bt_Remote_play);
			Dialog d = next(before);
			assertEquals(List.of("20240101", "20240102"), rows(list(d, R.id.lv_CRecList)));
			d = tap(d, R.id.lv_CRecList, "20240101");
			// Inside a folder the first row is "..", and the hour folder 07 shows as 07:00.
			assertEquals(List.of("..", "07:00"), rows(list(d, R.id.lv_CRecList)));
			d = tap(d, R.id.lv_CRecList, "07:00");
			assertEquals(List.of("..", "20240101_070000_1.mp4", "20240101_070500_1.jpg"), rows(list(d, R.id.lv_CRecList)));
			if (file.endsWith(".mp4")) {
				click(list(d, R.id.lv_CRecList), file);
				VideoView v = (VideoView) ((ViewGroup) cam.findViewById(R.id.ll_video_Layout)).getChildAt(0);
				assertEquals(base + file, shadowOf(v).getVideoURIString());
				assertEquals(ELCamActivity.PlaybackMode.PLAYBACKMODE_REMOTE_VIDEO, ELCamActivity.m_playbackMode);
				// Ending the video through its completion listener must bring back the live view.
				shadowOf(v).getOnCompletionListener().onCompletion(null);
				assertTrue(live());
			} else {
				row(list(d, R.id.lv_CRecList), file).findViewById(R.id.IV_RecCell_Delete).performClick();
				yes();
				// The camera reports the deleted name, and the file is gone from its folder.
				assertEquals(file, camera.get("State.Deleted"));
				assertFalse(new File(rec, "20240101/07/" + file).exists());
			}
		}
	}

	@Test
	public void phoneListPlaysARecordingToItsEndAndDeletesOne() throws Exception {
		// Storage is mounted before opening, so the phone list can be shown.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		cam = LiveView.open(camera, 2);
		File dir = new File(Environment.getExternalStorageDirectory(), ELCamActivity.RecordVideoFolderName);
		File clip = recording(dir, "20240101070000.avi", 3 * 4096 + 10);
		File snap = recording(dir, "20240101070500.jpg", 100);
		playback(R.id.bt_Local_Play);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = list(d, R.id.videoList);
		// The snapshot's row comes before the clip's.
		assertEquals(List.of(snap.getName(), clip.getName()), rows(lv));
		click(lv, clip.getName());
		PlaybackView pv = (PlaybackView) ((ViewGroup) cam.findViewById(R.id.ll_video_Layout)).getChildAt(0);
		assertEquals(ELCamActivity.PlaybackMode.PLAYBACKMODE_LOCAL_VIDEO, ELCamActivity.m_playbackMode);
		java.lang.reflect.Field f = GLSurfaceView.class.getDeclaredField("mRenderer");
		f.setAccessible(true);
		// The PlaybackView's renderer is read the same way LiveView.renderer reads the live one.
		GLSurfaceView.Renderer r = (GLSurfaceView.Renderer) f.get(pv);
		r.onSurfaceCreated(null, null);
		int frames = 0;
		// Draws until the app leaves local video mode, at most 200 frames of about 20 ms each.
		for (; ELCamActivity.m_playbackMode == ELCamActivity.PlaybackMode.PLAYBACKMODE_LOCAL_VIDEO && frames < 200; frames++) {
			r.onDrawFrame(null);
			AppHost.idleFor(20);
		}
		assertTrue(live());
		// At least four frames were drawn before the end, so the clip was played rather than ended
		// at once.
		assertTrue("frames " + frames, frames >= 4);
		// Reaching the end of the clip shows the stop toast.
		assertEquals(cam.getString(R.string.vide_playback_stop), ShadowToast.getTextOfLatestToast());

		playback(R.id.bt_Local_Play);
		d = ShadowDialog.getLatestDialog();
		// Each row has its own delete button; the snapshot's row is used here.
		row(list(d, R.id.videoList), snap.getName()).findViewById(R.id.imageButtonDelete).performClick();
		yes();
		assertFalse(snap.exists());
		assertTrue(clip.exists());
		// After a delete, the list dialog is closed.
		assertFalse(d.isShowing());
	}

	@Test
	public void phoneListNeedsACardAndListsOnlyRecordingsWhoseRowsDeleteTheirOwnFile() throws Exception {
		cam = LiveView.open(camera, 2);
		Dialog before = ShadowDialog.getLatestDialog();
		playback(R.id.bt_Local_Play);
		// Without mounted storage, the app shows a toast and opens no list.
		assertEquals(cam.getString(R.string.not_find_memory_card), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), ELCamActivity.RecordVideoFolderName);
		File part = recording(dir, "20240101070000.avi.part", 10);
		playback(R.id.bt_Local_Play);
		// A ".part" file alone does not count as a recording.
		assertEquals("No record or snapshot file existed!", ShadowToast.getTextOfLatestToast());
		File clip = recording(dir, "20240101070000.avi", 10);
		playback(R.id.bt_Local_Play);
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the finished clip is listed, not the .part file.
		assertEquals(List.of(clip.getName()), rows(list(d, R.id.videoList)));
		row(list(d, R.id.videoList), clip.getName()).findViewById(R.id.imageButtonDelete).performClick();
		yes();
		assertFalse(clip.exists());
		// Deleting the clip's row removes only that file; the .part file with the same stem stays.
		assertTrue(part.exists());
	}
}
