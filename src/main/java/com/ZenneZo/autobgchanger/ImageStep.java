package com.ZenneZo.autobgchanger;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The image_step layout that the crop, erase, feather and add-background screens share: its
 * header, with a back button that closes the screen, and its two buttons.
 */
final class ImageStep {

	/** Shows the layout under that title and returns the app's typeface. */
	static Typeface show(final Activity screen, int title) {
		screen.setContentView(R.layout.image_step);
		Typeface ttf = Typeface.createFromAsset(screen.getAssets(), "Eras_Demi_ITC.ttf");
		TextView header = (TextView) screen.findViewById(R.id.headertext);
		header.setTypeface(ttf, Typeface.BOLD);
		header.setText(title);
		screen.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				screen.finish();
			}
		});
		return ttf;
	}

	/** Shows the button (btn_next or btn_extra) with that text and action. */
	static void button(Activity screen, int id, Typeface ttf, int text, View.OnClickListener action) {
		Button button = (Button) screen.findViewById(id);
		button.setVisibility(View.VISIBLE);
		button.setTypeface(ttf);
		button.setText(text);
		button.setOnClickListener(action);
	}
}
