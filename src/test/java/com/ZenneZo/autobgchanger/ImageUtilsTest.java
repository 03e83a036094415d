/*
 * Checks three image helpers: fitting a size into a box, masking one bitmap by another's alpha,
 * and resampling an image file to a target width whether the file is named by a bare path or by a
 * file Uri.
 */
package com.ZenneZo.autobgchanger;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

	@Test
	public void resizeFitsTheBoxKeepingTheAspectRatio() {
		// Worked case: the scale is min(320/160, 400/120) = min(2, 3.33) = 2, so 160x120 grows to
		// 320x240 and the width meets the box first.
		assertArrayEquals(new int[]{320, 240}, ImageUtils.getResizeDimens(160, 120, 320, 400));
		// Here min(320/300, 200/400) = min(1.07, 0.5) = 0.5, so 300x400 shrinks to 150x200 and the
		// height is the limit.
		assertArrayEquals(new int[]{150, 200}, ImageUtils.getResizeDimens(300, 400, 320, 200));
	}

	@Test
	public void maskKeepsTheSourceWhereItIsOpaque() {
		Bitmap source = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.RED);
		Bitmap mask = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
		// The mask's middle pixel stays at a new bitmap's transparent black, so the result must be
		// fully clear there, while pixel 2 has half alpha.
		mask.setPixel(0, 0, Color.BLUE);
		mask.setPixel(2, 0, Color.argb(128, 0, 0, 255));
		Bitmap masked = ImageUtils.bitmapmasking(source, mask);
		assertEquals(Color.RED, masked.getPixel(0, 0));
		assertEquals(0, Color.alpha(masked.getPixel(1, 0)));
		// The deltas of 1 and 2 allow for rounding when a half-transparent pixel is stored and
		// read back.
		assertEquals(128, Color.alpha(masked.getPixel(2, 0)), 1);
		assertEquals(255, Color.red(masked.getPixel(2, 0)), 2);
	}

	@Test
	public void resampleGivesThatWidthAlikeForPathAndFileUri() throws Exception {
		File file = EditFlowTest.png(new File(Environment.getExternalStorageDirectory(), "big.png"), 1000, 500, Color.RED, Color.BLUE);
		// A bare path parsed as a Uri has no scheme, unlike Uri.fromFile below, yet both must
		// decode to the same bitmap.
		Bitmap fromPath = ImageUtils.getResampleImageBitmap(Uri.parse(file.getPath()), RuntimeEnvironment.getApplication(), 300);
		assertEquals(300, fromPath.getWidth());
		// 500 * 300 / 1000 = 150, so the aspect ratio survives the resample.
		assertEquals(150, fromPath.getHeight());
		assertTrue(fromPath.sameAs(ImageUtils.getResampleImageBitmap(Uri.fromFile(file), RuntimeEnvironment.getApplication(), 300)));
	}
}
