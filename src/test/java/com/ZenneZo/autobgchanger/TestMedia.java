package com.ZenneZo.autobgchanger;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inputs the tests make: a video clip, media-store rows, and waiting for the app's threads. */
public class TestMedia {
	/** The clip's colours, a third of a second (10 frames at 30 fps) each, 2 s in all. */
	public static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};

	public static File video(File file) throws Exception {
		file.getParentFile().mkdirs();
		SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 30);
		for (int colour : COLOURS) {
			Picture picture = Picture.create(160, 120, ColorSpace.RGB);
			byte[] data = picture.getPlaneData(0);
			for (int i = 0; i < data.length; i += 3) {
				data[i] = (byte) (Color.red(colour) - 128);
				data[i + 1] = (byte) (Color.green(colour) - 128);
				data[i + 2] = (byte) (Color.blue(colour) - 128);
			}
			for (int f = 0; f < 10; f++)
				encoder.encodeNativeFrame(picture);
		}
		encoder.finish();
		return file;
	}

	/** Lists the files in the media store with their dates taken; the host is told which hold video. */
	public static void listVideos(Object... pathAndDate) {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("create table video (_data text, datetaken integer)");
		for (int i = 0; i < pathAndDate.length; i += 2) {
			ContentValues row = new ContentValues();
			row.put("_data", (String) pathAndDate[i]);
			row.put("datetaken", (Long) pathAndDate[i + 1]);
			db.insert("video", null, row);
			if (new File((String) pathAndDate[i]).length() > 0)
				ShadowMediaMetadataRetriever.addMetadata((String) pathAndDate[i], MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
		}
		MediaStore.db = db;
		Robolectric.setupContentProvider(MediaStore.class, "media");
	}

	public static class MediaStore extends ContentProvider {
		static SQLiteDatabase db;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return db.query("video", projection, selection, args, null, null, sortOrder);
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Runs the main looper until the condition holds: the app's threads post their results to it. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The intent of the activity that was started last for that class; earlier ones are dropped. */
	public static Intent started(Activity from, Class<?> type) {
		Intent intent;
		while ((intent = shadowOf(from).getNextStartedActivity()) != null)
			if (intent.getComponent().getClassName().equals(type.getName()))
				return intent;
		throw new AssertionError("not started: " + type.getName());
	}

	public static <T extends Activity> T open(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, started(from, type)).setup().get();
	}

	public static void drag(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** True when the colours are alike, allowing for lossy video. */
	public static boolean alike(int expected, int actual) {
		return Math.abs(Color.red(expected) - Color.red(actual)) < 40
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 40
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
	}
}
