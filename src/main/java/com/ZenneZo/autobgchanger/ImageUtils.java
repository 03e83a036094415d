package com.ZenneZo.autobgchanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap and size helpers shared by the screens.
 */
public class ImageUtils {

	/**
	 * Decodes the image at the Uri (a plain file path, a file: or a content: Uri), sampled down
	 * while it stays at least size wide, then scaled to exactly size wide. Null when it isn't an
	 * image.
	 */
	public static Bitmap getResampleImageBitmap(Uri uri, Context context, int size) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(uri, context, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= size)
			options.inSampleSize *= 2;
		Bitmap sampled = decode(uri, context, options);
		if (sampled == null)
			return null;
		int height = Math.max(1, Math.round((float) sampled.getHeight() * size / sampled.getWidth()));
		return Bitmap.createScaledBitmap(sampled, size, height, true);
	}

	private static Bitmap decode(Uri uri, Context context, BitmapFactory.Options options) throws IOException {
		String scheme = uri.getScheme();
		InputStream in = scheme == null || scheme.equals("file") ? new FileInputStream(uri.getPath())
				: context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/** A bitmap of exactly width x height, tiled with the drawable. */
	public static Bitmap getTiledBitmap(Context context, int drawableId, int width, int height) {
		Bitmap tile = BitmapFactory.decodeResource(context.getResources(), drawableId);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		new Canvas(result).drawRect(0, 0, width, height, paint);
		return result;
	}

	/** The source's pixels, kept as far as the mask (of the same size) is opaque. */
	public static Bitmap bitmapmasking(Bitmap source, Bitmap mask) {
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(source, 0, 0, null);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(mask, 0, 0, paint);
		return result;
	}

	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** The largest {width, height} of the same aspect ratio that fits maxWidth x maxHeight. */
	public static int[] getResizeDimens(int width, int height, int maxWidth, int maxHeight) {
		if ((long) width * maxHeight > (long) height * maxWidth)
			return new int[]{maxWidth, (int) ((long) height * maxWidth / width)};
		return new int[]{(int) ((long) width * maxHeight / height), maxHeight};
	}

	/** The text set in that typeface. */
	public static SpannableString getSpannableString(Context context, final Typeface typeface, String text) {
		SpannableString string = new SpannableString(text);
		string.setSpan(new MetricAffectingSpan() {
			@Override
			public void updateMeasureState(TextPaint paint) {
				paint.setTypeface(typeface);
			}

			@Override
			public void updateDrawState(TextPaint paint) {
				paint.setTypeface(typeface);
			}
		}, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return string;
	}
}
