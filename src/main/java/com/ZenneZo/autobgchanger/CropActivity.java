/*
 * Lets the user mark a rectangle on a screen-width preview of the file in the intent's data, and
 * returns that region of the full-size image. Touches update a rectangle in preview coordinates,
 * drawn onto a fresh copy of the preview. saveCrop scales it back by the width ratio, writes
 * Photo_crop.png beside the source and returns its file Uri with RESULT_OK.
 */
package com.ZenneZo.autobgchanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the image of the intent's data; a finger dragged over it marks a rectangle. Done writes
 * that part of the full-size image (all of it when nothing was marked) to a file and returns it
 * as the result's data.
 */
public class CropActivity extends Activity {
	/**
	 * original is the decoded file; shown is original scaled to screen width, and selection is in
	 * shown's coordinates.
	 */
	private Bitmap original, shown;
	private ImageView image;
	/**
	 * Stays empty until the first touch, and an empty selection makes Done keep the whole image.
	 */
	private final RectF selection = new RectF();
	private float startX, startY;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Typeface ttf = ImageStep.show(this, R.string.crop);

		path = getIntent().getData().getPath();
		original = BitmapFactory.decodeFile(path);
		if (original == null) {
			Toast.makeText(this, getString(R.string.image_error), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		int sw = getResources().getDisplayMetrics().widthPixels;
		// The height keeps the aspect ratio using integer math and is at least 1. For example,
		// 160x120 on a 320 px wide screen gives 320x240.
		shown = Bitmap.createScaledBitmap(original, sw, Math.max(1, original.getHeight() * sw / original.getWidth()), true);
		image = (ImageView) findViewById(R.id.image);
		image.setImageBitmap(shown);
		image.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a down touch moves the anchor. Every later event stretches the rectangle
				// from it, ordered so that left <= right and top <= bottom whatever way the drag
				// goes.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startX = event.getX();
					startY = event.getY();
				}
				selection.set(Math.min(startX, event.getX()), Math.min(startY, event.getY()),
						Math.max(startX, event.getX()), Math.max(startY, event.getY()));
				// Drawing on a copy keeps shown unmarked, so only the current rectangle is ever
				// visible.
				Bitmap marked = shown.copy(Bitmap.Config.ARGB_8888, true);
				Paint paint = new Paint();
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(ImageUtils.dpToPx(CropActivity.this, 2));
				paint.setColor(getResources().getColor(R.color.main_theme));
				new Canvas(marked).drawRect(selection, paint);
				image.setImageBitmap(marked);
				return true;
			}
		});

		ImageStep.button(this, R.id.btn_next, ttf, R.string.done, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCrop();
			}
		});
	}

	private void saveCrop() {
		// Maps preview coordinates back to the original. For example, a 160 wide image shown at
		// 320 gives 0.5, so a drag from (0,0) to (320,120) becomes 0,0 to 160,60.
		float scale = (float) original.getWidth() / shown.getWidth();
		Rect part = new Rect(Math.round(selection.left * scale), Math.round(selection.top * scale),
				Math.round(selection.right * scale), Math.round(selection.bottom * scale));
		// An empty rectangle (no drag, or a tap) or one wholly outside the image falls back to the
		// full image. Otherwise intersect clips it to the bounds, so createBitmap reads inside the
		// image.
		if (part.isEmpty() || !part.intersect(0, 0, original.getWidth(), original.getHeight()))
			part.set(0, 0, original.getWidth(), original.getHeight());
		Bitmap cropped = Bitmap.createBitmap(original, part.left, part.top, part.width(), part.height());
		// The file name is fixed, so each crop overwrites the previous one in that folder.
		File file = new File(new File(path).getParentFile(), "Photo_crop.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Toast.makeText(this, getString(R.string.error_on_save), Toast.LENGTH_SHORT).show();
			return;
		}
		setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		finish();
	}
}
