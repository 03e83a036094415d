/*
 * Tests the two frame-grab screens: each takes a video path, seeks the player, grabs frames around
 * that position in AsyncTasks, shows them in a pager dialog and saves the chosen one. The Before
 * hook writes the 2 s test clip and sends AsyncTask work into the background list, so grab work
 * runs only when finishGrab runs it and then idles the main looper. A test that grabs twice clears
 * the list in between. Frames are checked by pixel colour against colourAt, and results by the
 * intents started for crop and erase or returned to the caller.
 */
package com.ZenneZo.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZenneZo.autobgchanger.CropActivity;
import com.ZenneZo.autobgchanger.EraserActivity;
import com.ZenneZo.autobgchanger.R;
import com.ZenneZo.autobgchanger.TestMedia;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameGrabTest {
	private final File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
	/**
	 * AsyncTask work queued here instead of run, so each test decides when the grab completes.
	 */
	private final List<Runnable> background = new ArrayList<>();
	private File clip;

	@Before
	public void makeClip() throws Exception {
		clip = TestMedia.video(new File(dcim, "clip.mp4"));
		ShadowPausedAsyncTask.overrideExecutor(background::add);
	}

	/** Opens the frame screen on the file, plays to that position and presses "get frame". */
	private <T extends Activity> T grab(Class<T> type, File video, long positionMs) {
		T screen = Robolectric.buildActivity(type, new Intent().putExtra("path", video.getPath())).setup().get();
		((PlayerView) screen.findViewById(R.id.player_view)).getPlayer().seekTo(positionMs);
		screen.findViewById(R.id.btn_frame).performClick();
		return screen;
	}

	private void finishGrab() {
		// Running the queued tasks on the test thread and then idling the looper delivers their
		// results to the main thread.
		for (Runnable task : background)
			task.run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The clip's colour at that time: 30 fps, a colour every 10 frames. */
	private static int colourAt(long ms) {
		// Integer division picks the band: 966 ms gives 966 * 30 / 1000 = 28, then 28 / 10 = 2, so
		// BLUE; 1000 ms gives 30 / 10 = 3, so YELLOW.
		return TestMedia.COLOURS[(int) (ms * 30 / 1000 / 10)];
	}

	@Test
	public void grabsFramesAroundThePositionAndHandsTheChosenOneToCropAndErase() throws Exception {
		ExtractCutoutsFromVideo screen = grab(ExtractCutoutsFromVideo.class, clip, 1000);
		finishGrab();
		// one frame (33.3 ms at 30 fps) apart
		assertEquals(asList(830L, 864L, 898L, 932L, 966L, 1000L, 1033L, 1066L, 1099L, 1132L, 1165L), screen.framePositions);
		// Eleven frames, five either side of 1000 ms, with steps of 34 ms before and 33 ms after;
		// each must match the clip's colour at its own time.
		for (int i = 0; i < 11; i++)
			assertTrue(TestMedia.alike(colourAt(screen.framePositions.get(i)), screen.imagearray.get(i).getPixel(40, 30)));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewPager pager = dialog.findViewById(R.id.pager_item);
		LinearLayout dots = dialog.findViewById(R.id.layoutDots);
		// The pager opens on index 5, the frame at the asked position; after moving to 4 the fifth
		// of the eleven dots turns black.
		assertEquals(5, pager.getCurrentItem());
		pager.setCurrentItem(4);
		assertEquals(11, dots.getChildCount());
		assertEquals(Color.BLACK, ((TextView) dots.getChildAt(4)).getCurrentTextColor());

		dialog.findViewById(R.id.btn_get).performClick();
		// The save finishes through the main looper, so waitFor idles it until crop starts.
		TestMedia.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent crop = TestMedia.started(screen, CropActivity.class);
		Bitmap saved = BitmapFactory.decodeFile(crop.getData().getPath());
		assertEquals(160, saved.getWidth());
		// Index 4 is the 966 ms frame, so the saved frame must be BLUE at the clip's full 160
		// width.
		assertTrue(TestMedia.alike(colourAt(966), saved.getPixel(80, 60)));

		Intent cropped = new Intent().setData(Uri.parse("file:///cropped.png"));
		// A RESULT_OK from crop must start the eraser on the same Uri crop returned.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, cropped);
		assertEquals(cropped.getData(), TestMedia.started(screen, EraserActivity.class).getData());
	}

	@Test
	public void framePositionsStayInsideTheClip() {
		ExtractCutoutsFromVideo start = grab(ExtractCutoutsFromVideo.class, clip, 0);
		finishGrab();
		// At 0 ms no positions before the start exist, so only the frame itself and the five after
		// it remain and the pager starts on index 0.
		assertEquals(6, start.framePositions.size());
		assertEquals(0L, (long) start.framePositions.get(0));
		assertEquals(0, ((ViewPager) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pager_item)).getCurrentItem());

		// Clears the first grab's tasks so finishGrab does not run them again.
		background.clear();
		GetBGFromVideo end = grab(GetBGFromVideo.class, clip, 2000);
		finishGrab();
		// At the clip's end only the five earlier frames and the end frame remain; the last one
		// shows the clip's final colour.
		assertEquals(asList(1830L, 1864L, 1898L, 1932L, 1966L, 2000L), end.framePositions);
		assertEquals(5, ((ViewPager) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pager_item)).getCurrentItem());
		assertTrue(TestMedia.alike(Color.MAGENTA, end.imagearray.get(5).getPixel(40, 30)));
	}

	@Test
	public void backgroundGrabReturnsTheSavedFrame() throws Exception {
		// 700 ms gives 21 / 10 = 2, so the returned frame should be BLUE.
		GetBGFromVideo screen = grab(GetBGFromVideo.class, clip, 700);
		finishGrab();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_get).performClick();
		TestMedia.waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Bitmap frame = BitmapFactory.decodeFile(shadowOf(screen).getResultIntent().getData().getPath());
		assertTrue(TestMedia.alike(colourAt(700), frame.getPixel(80, 60)));
	}

	/** Presses Get on the grabbed frames, waits for the save to end and checks the toast that says why it failed. */
	private void saveFails(Activity screen, int message) throws Exception {
		finishGrab();
		// Emptying the queue after the grab ran keeps a later finishGrab from running those tasks
		// twice.
		background.clear();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_get).performClick();
		// The newest dialog right after the click is the save's progress dialog; once it hides,
		// the save is over and its toast is set.
		Dialog progress = ShadowDialog.getLatestDialog();
		TestMedia.waitFor(() -> !progress.isShowing());
		assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFrameThatCantBeSavedIsReportedAndNotHandedOn() throws Exception {
		// a file stands where the frames' folder goes
		File folder = new File(dcim, "Auto Background Changer");
		// A plain file at the folder's path makes creating the folder fail, so both screens report
		// directory_error, the cutout screen starts nothing and the frame screen does not finish.
		folder.createNewFile();
		ExtractCutoutsFromVideo cutout = grab(ExtractCutoutsFromVideo.class, clip, 1000);
		saveFails(cutout, R.string.directory_error);
		assertNull(shadowOf(cutout).peekNextStartedActivity());
		GetBGFromVideo frame = grab(GetBGFromVideo.class, clip, 1000);
		saveFails(frame, R.string.directory_error);
		assertFalse(frame.isFinishing());

		// a folder stands where the frame's file goes
		folder.delete();
		// This makes Photo_temp.jpg a folder that is not empty, so writing the frame there fails
		// with error_on_save.
		new File(folder, ".temp/Photo_temp.jpg/old").mkdirs();
		frame = grab(GetBGFromVideo.class, clip, 1000);
		saveFails(frame, R.string.error_on_save);
		assertFalse(frame.isFinishing());
	}

	@Test
	public void unreadableVideoClosesWithAToast() throws Exception {
		File text = new File(dcim, "text.mp4");
		Files.write(text.toPath(), "not a video".getBytes());
		// Only create is run; the screen must finish and toast from onCreate.
		ExtractCutoutsFromVideo screen = Robolectric.buildActivity(ExtractCutoutsFromVideo.class,
				new Intent().putExtra("path", text.getPath())).create().get();
		assertTrue(screen.isFinishing());
		assertEquals(screen.getString(R.string.video_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noDecodableFrameShowsTheNoFrameDialog() throws Exception {
		// the clip's frame data is overwritten, its index kept
		byte[] bytes = Files.readAllBytes(clip.toPath());
		// ISO-8859-1 maps each byte to one char, so indexOf gives the byte offset of the moov box
		// name.
		int index = new String(bytes, "ISO-8859-1").indexOf("moov");
		try (RandomAccessFile file = new RandomAccessFile(clip, "rw")) {
			file.seek(64);
			// Zeros run from byte 64 to 64 bytes before moov, index - 128 bytes in all; this needs
			// moov past byte 128, or new byte[] throws.
			file.write(new byte[index - 128]);
		}
		grab(ExtractCutoutsFromVideo.class, clip, 1000);
		finishGrab();
		// The no-frame dialog is recognised by having an ok_btn.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn) != null);
	}

	@Test
	public void cancelStopsTheGrab() {
		grab(GetBGFromVideo.class, clip, 1000);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		progress.getButton(Dialog.BUTTON_NEGATIVE).performClick();
		finishGrab();
		// The latest alert dialog is still one without a pager, so cancelling kept the frames
		// dialog from showing.
		assertNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pager_item));
	}

	@Test
	public void rotationTurnsTheFrame() {
		Bitmap frame = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.BLUE);
		frame.setPixel(0, 0, Color.RED);
		// A 40x20 frame turned 90 degrees becomes 20x40, and its top-left pixel moves to the
		// top-right corner.
		Bitmap turned = ExtractCutoutsFromVideo.rotateBitmap(frame, 90);
		assertEquals(20, turned.getWidth());
		assertEquals(40, turned.getHeight());
		assertEquals(Color.RED, turned.getPixel(19, 0));
	}
}
