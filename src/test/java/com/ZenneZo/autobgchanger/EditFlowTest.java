/*
 * Robolectric tests that drive the editing screens end to end on a generated 160x120 PNG, red on
 * the left half and blue on the right. cutOut crops, erases a stroke and opens the feather screen.
 * The tests then check alpha at erased, edge and kept pixels, the watermarked saved file, the
 * video-background composite, and the file after a reward.
 */
package com.ZenneZo.autobgchanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.ZenneZo.video.GetAllVideosBG;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditFlowTest {
	/**
	 * Sits inside the app's DCIM folder, where saveAndShare also writes.
	 */
	private final File temp = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Auto Background Changer/.temp");
	private File frame;

	/**
	 * Writes a width x height PNG whose left half (x < width/2) is the left colour and the rest
	 * the right colour, creating parent folders. For example, width 160 gives columns 0-79 in the
	 * left colour.
	 */
	static File png(File file, int width, int height, int left, int right) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(right);
		for (int x = 0; x < width / 2; x++)
			for (int y = 0; y < height; y++)
				bitmap.setPixel(x, y, left);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Before
	public void saveFrame() throws Exception {
		// the frame as the video screen saves it: red on the left, blue on the right
		frame = png(new File(temp, "Photo_temp.jpg"), 160, 120, Color.RED, Color.BLUE);
	}

	private CropActivity crop() {
		// Uri.parse of a plain path gives a Uri with no scheme, whose getPath is the path
		// CropActivity decodes.
		return Robolectric.buildActivity(CropActivity.class, new Intent().setData(Uri.parse(frame.getPath()))).setup().get();
	}

	/** Crops the frame's top half, erases a stroke at the top left and goes on to the feather screen. */
	private FeatherActivity cutOut() {
		CropActivity crop = crop();
		// The preview is 320 px wide (scale 0.5), so this drag selects 0,0 to 160,60 of the frame,
		// which is its top half.
		TestMedia.drag(crop.findViewById(R.id.image), 0, 0, 320, 120);
		crop.findViewById(R.id.btn_next).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class, shadowOf(crop).getResultIntent()).setup().get();
		// The eraser shows the 160x60 crop at 320x120. A 30 px stroke at default density along y =
		// 20, from x = 20 to 60, clears about 15 px on either side.
		TestMedia.drag(eraser.findViewById(R.id.image), 20, 20, 60, 20);
		eraser.findViewById(R.id.btn_next).performClick();
		return TestMedia.open(eraser, FeatherActivity.class);
	}

	/** True when the bottom right corner, where the watermark goes, holds only that colour. */
	private static boolean plainCorner(Bitmap image, int colour) {
		// Checks a 120x20 block, which in a 320x120 image is x 200-319 and y 100-119. That lies
		// inside the blue right half, where the watermark text is drawn.
		for (int x = image.getWidth() - 120; x < image.getWidth(); x++)
			for (int y = image.getHeight() - 20; y < image.getHeight(); y++)
				if (image.getPixel(x, y) != colour)
					return false;
		return true;
	}

	/**
	 * The rewrite may finish later than the call, so the test polls for the toast that reports it
	 * with the path.
	 */
	static void reward(ShareActivity share, String path) throws Exception {
		share.onRewarded(null);
		TestMedia.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(share.getString(R.string.saved) + " " + path, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cutOutIsSavedWithTheWatermarkAndARewardRemovesIt() throws Exception {
		FeatherActivity feather = cutOut();
		// (40,20) lies on the stroke, so its alpha is 0. (40,37) is two pixels past the cleared
		// band, where the 3 px feather blur leaves partial alpha. (40,100) is far from the stroke
		// and stays opaque.
		assertEquals(0, Color.alpha(FeatherActivity.bitmap.getPixel(40, 20)));
		int edge = Color.alpha(FeatherActivity.bitmap.getPixel(40, 37));
		assertTrue(edge > 0 && edge < 255);
		assertEquals(255, Color.alpha(FeatherActivity.bitmap.getPixel(40, 100)));

		feather.findViewById(R.id.btn_next).performClick();
		ShareActivity share = TestMedia.open(feather, ShareActivity.class);
		String path = share.getIntent().getStringExtra("path");
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(320, saved.getWidth());
		assertEquals(120, saved.getHeight());
		// Erased pixels come out white because saveAndShare draws over white; (40,100) maps back
		// into the red half.
		assertEquals(Color.WHITE, saved.getPixel(40, 20));
		assertEquals(Color.RED, saved.getPixel(40, 100));
		// The app name drawn in that corner is what stops it from being plain blue.
		assertTrue(!plainCorner(saved, Color.BLUE));

		reward(share, path);
		Bitmap clean = BitmapFactory.decodeFile(path);
		assertEquals(Color.WHITE, clean.getPixel(40, 20));
		assertTrue(plainCorner(clean, Color.BLUE));
	}

	@Test
	public void videoFrameBecomesTheBackgroundAndIsSavedAndCleaned() throws Exception {
		FeatherActivity feather = cutOut();
		feather.findViewById(R.id.btn_extra).performClick();
		AddBackgroundActivity add = TestMedia.open(feather, AddBackgroundActivity.class);
		// Before any background is picked, the erased area is white.
		assertEquals(Color.WHITE, AddBackgroundActivity.resultBitmap.getPixel(40, 20));

		add.findViewById(R.id.btn_extra).performClick();
		Intent pick = TestMedia.started(add, GetAllVideosBG.class);
		// A plain green frame: 160x120 onto 320x120 gives scale 2, so green fills every
		// transparent pixel of the cut-out.
		File background = png(new File(temp, "bg.png"), 160, 120, Color.GREEN, Color.GREEN);
		// Delivers the file as the picker's result, which runs onActivityResult and builds a new
		// composite.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(background.getPath())));
		assertEquals(Color.GREEN, AddBackgroundActivity.resultBitmap.getPixel(40, 20));
		assertEquals(Color.RED, AddBackgroundActivity.resultBitmap.getPixel(40, 100));

		add.findViewById(R.id.btn_next).performClick();
		Intent shown = TestMedia.started(add, ShareActivity.class);
		assertTrue(shown.getBooleanExtra("fromAddBackground", false));
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shown).setup().get();
		String path = shown.getStringExtra("path");
		assertTrue(!plainCorner(BitmapFactory.decodeFile(path), Color.BLUE));

		reward(share, path);
		Bitmap clean = BitmapFactory.decodeFile(path);
		assertEquals(Color.GREEN, clean.getPixel(40, 20));
		assertTrue(plainCorner(clean, Color.BLUE));
	}

	@Test
	public void cropWithoutSelectionKeepsTheWholeImageAndBackReturnsNothing() {
		CropActivity crop = crop();
		crop.findViewById(R.id.btn_next).performClick();
		// No touch means an empty selection, so the whole 160x120 frame is written.
		Bitmap whole = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getData().getPath());
		assertEquals(160, whole.getWidth());
		assertEquals(120, whole.getHeight());

		CropActivity again = crop();
		again.findViewById(R.id.btn_back).performClick();
		assertTrue(again.isFinishing());
		// Back only finishes the screen, so the result code stays at its default rather than
		// RESULT_OK.
		assertNotEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
	}
}
