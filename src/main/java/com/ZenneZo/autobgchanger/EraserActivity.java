/*
 * Loads the intent's image resampled to screen width as a mutable bitmap. It erases wherever the
 * finger moves, using a round 30 dp stroke in CLEAR mode that makes pixels fully transparent. Next
 * stores an immutable copy and the screen width in FeatherActivity's static fields, then starts
 * FeatherActivity, which reads them in its onCreate.
 */
package com.ZenneZo.autobgchanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;

/**
 * Shows the image of the intent's data at screen width; a dragged finger clears it to
 * transparent. Next hands the erased bitmap and that width on to FeatherActivity.
 */
public class EraserActivity extends Activity {
	public static Uri selectedImageUri;
	private Bitmap bitmap;
	private Canvas canvas;
	private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastX, lastY;
	private int sw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Typeface ttf = ImageStep.show(this, R.string.erase);

		selectedImageUri = getIntent().getData();
		sw = getResources().getDisplayMetrics().widthPixels;
		try {
			// The copy makes the bitmap mutable so a Canvas can draw on it. A null result (not an
			// image) surfaces as the NullPointerException caught below.
			bitmap = ImageUtils.getResampleImageBitmap(selectedImageUri, this, sw).copy(Bitmap.Config.ARGB_8888, true);
		} catch (IOException | NullPointerException e) {
			Toast.makeText(this, getString(R.string.image_error), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		canvas = new Canvas(bitmap);
		eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		eraser.setStyle(Paint.Style.STROKE);
		eraser.setStrokeCap(Paint.Cap.ROUND);
		eraser.setStrokeWidth(ImageUtils.dpToPx(this, 30));

		final ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageBitmap(bitmap);
		image.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A down touch clears one round dot. Later events join the previous point to the
				// current one, so fast moves leave no gaps.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					lastX = event.getX();
					lastY = event.getY();
					canvas.drawPoint(lastX, lastY, eraser);
				} else {
					canvas.drawLine(lastX, lastY, event.getX(), event.getY(), eraser);
				}
				lastX = event.getX();
				lastY = event.getY();
				// The ImageView still holds this same bitmap object, so invalidating it is enough
				// to show the erased pixels.
				image.invalidate();
				return true;
			}
		});

		ImageStep.button(this, R.id.btn_next, ttf, R.string.next, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands on a separate copy, so erasing more here after coming back doesn't change
				// the bitmap FeatherActivity holds.
				FeatherActivity.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
				FeatherActivity.dimension = sw;
				startActivity(new Intent(EraserActivity.this, FeatherActivity.class));
			}
		});
	}
}
