/*
 * Shows FeatherActivity's static cut-out over white, or over the picked image once the
 * video-background picker returns a file Uri. Each composite replaces the static resultBitmap,
 * which Save passes to FeatherActivity.saveAndShare with the add-background flag set.
 * FeatherActivity.bitmap must be set before this screen opens, because compose reads it in
 * onCreate.
 */
package com.ZenneZo.autobgchanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ZenneZo.video.GetAllVideosBG;

/**
 * Puts the cut-out over a background: white until a video frame is chosen with Video. Save
 * writes the result with the watermark and opens ShareActivity.
 */
public class AddBackgroundActivity extends Activity {
	/** The cut-out over the background, without the watermark. */
	public static Bitmap resultBitmap;
	/**
	 * Request code that onActivityResult matches against the picker's result.
	 */
	private static final int GET_BG = 9093;
	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Typeface ttf = ImageStep.show(this, R.string.add_background);
		image = (ImageView) findViewById(R.id.image);
		// Gives resultBitmap a white-background value before any button can be pressed.
		compose(null);

		ImageStep.button(this, R.id.btn_extra, ttf, R.string.video, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(AddBackgroundActivity.this, GetAllVideosBG.class), GET_BG);
			}
		});
		ImageStep.button(this, R.id.btn_next, ttf, R.string.save, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeatherActivity.saveAndShare(AddBackgroundActivity.this, resultBitmap, true);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GET_BG && resultCode == RESULT_OK) {
			// The picker returns a file Uri; if it doesn't decode, the current composite stays as
			// it is.
			Bitmap background = BitmapFactory.decodeFile(data.getData().getPath());
			if (background != null)
				compose(background);
		}
	}

	/** The cut-out over the background, which is scaled to cover it and centred; null is white. */
	private void compose(Bitmap background) {
		Bitmap cutout = FeatherActivity.bitmap;
		int w = cutout.getWidth(), h = cutout.getHeight();
		resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBitmap);
		if (background == null) {
			canvas.drawColor(Color.WHITE);
		} else {
			// Cover scaling: the larger ratio makes the background fill both sides. For example, a
			// 160x120 frame under a 320x120 cut-out gets scale max(2, 1) = 2. It becomes 320x240
			// and is shifted by (120-240)/2 = -60, which crops top and bottom evenly.
			float scale = Math.max((float) w / background.getWidth(), (float) h / background.getHeight());
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			matrix.postTranslate((w - background.getWidth() * scale) / 2, (h - background.getHeight() * scale) / 2);
			canvas.drawBitmap(background, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		}
		// The cut-out is drawn last and unscaled, so the background shows through its transparent,
		// erased pixels.
		canvas.drawBitmap(cutout, 0, 0, null);
		image.setImageBitmap(resultBitmap);
	}
}
