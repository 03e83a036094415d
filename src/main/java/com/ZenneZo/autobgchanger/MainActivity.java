/*
 * Launcher screen that styles its header and its single button with the bundled typeface; the
 * button opens GetAllVideos.
 */
package com.ZenneZo.autobgchanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ZenneZo.video.GetAllVideos;

/**
 * The launcher: its one button opens the video picker.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The font is loaded from the assets on every onCreate, and the header and the button
		// share it.
		Typeface ttf = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");
		((TextView) findViewById(R.id.headertext)).setTypeface(ttf, Typeface.BOLD);
		Button video = (Button) findViewById(R.id.btn_video);
		video.setTypeface(ttf);
		video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, GetAllVideos.class));
			}
		});
	}
}
