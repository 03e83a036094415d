package com.ZenneZo.autobgchanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Softens the edge of the erased cut-out. Save writes it over white with the watermark and opens
 * ShareActivity; Background opens AddBackgroundActivity.
 */
public class FeatherActivity extends Activity {
	/** The cut-out: EraserActivity hands it in, and here its edge is softened. */
	public static Bitmap bitmap;
	/** The width the original image was loaded at for erasing. */
	public static int dimension;
	private static final int FEATHER_RADIUS = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Typeface ttf = ImageStep.show(this, R.string.feather);

		bitmap = feather(bitmap, FEATHER_RADIUS);
		((ImageView) findViewById(R.id.image)).setImageBitmap(bitmap);

		ImageStep.button(this, R.id.btn_next, ttf, R.string.save, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAndShare(FeatherActivity.this, bitmap, false);
			}
		});
		ImageStep.button(this, R.id.btn_extra, ttf, R.string.background, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FeatherActivity.this, AddBackgroundActivity.class));
			}
		});
	}

	/** A copy whose alpha is lowered to its box blur of that radius, so only the edge softens. */
	static Bitmap feather(Bitmap source, int radius) {
		int w = source.getWidth(), h = source.getHeight();
		int[] pixels = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] alpha = new int[w * h];
		for (int i = 0; i < alpha.length; i++)
			alpha[i] = pixels[i] >>> 24;
		int[] blurred = blur(blur(alpha, w, h, radius, true), w, h, radius, false);
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = (Math.min(alpha[i], blurred[i]) << 24) | (pixels[i] & 0xFFFFFF);
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	private static int[] blur(int[] values, int w, int h, int radius, boolean horizontal) {
		int[] out = new int[values.length];
		int lines = horizontal ? h : w, length = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < length; i++) {
				int sum = 0, count = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, count++)
					sum += values[horizontal ? line * w + k : k * w + line];
				out[horizontal ? line * w + i : i * w + line] = sum / count;
			}
		}
		return out;
	}

	/**
	 * Draws the image over white with the app's name in the bottom right corner, writes it to the
	 * app's DCIM folder and opens ShareActivity on it; a toast when it can't be written.
	 */
	static void saveAndShare(Activity context, Bitmap image, boolean fromAddBackground) {
		Bitmap out = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(image, 0, 0, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(2, 1, 1, Color.BLACK);
		paint.setTextSize(Math.max(12, out.getWidth() / 20));
		String mark = context.getString(R.string.app_name);
		int margin = ImageUtils.dpToPx(context, 4);
		canvas.drawText(mark, out.getWidth() - paint.measureText(mark) - margin, out.getHeight() - margin, paint);

		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Auto Background Changer");
		dir.mkdirs();
		File file = new File(dir, "Photo_" + System.currentTimeMillis() + ".png");
		try (FileOutputStream stream = new FileOutputStream(file)) {
			out.compress(Bitmap.CompressFormat.PNG, 100, stream);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(context, context.getString(R.string.error_on_save), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra("path", file.getPath());
		intent.putExtra("fromAddBackground", fromAddBackground);
		context.startActivity(intent);
	}
}
