package com.ZenneZo.video;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager of the frames dialog: with animation on, setCurrentItem scrolls smoothly, and with
 * fading on, pages fade by the fade factor as they slide away.
 */
public class DetailViewPager1 extends ViewPager {
	private boolean animationEnabled, fadeEnabled;
	private float fadeFactor;

	public DetailViewPager1(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPageTransformer(false, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				float offset = Math.min(1f, Math.abs(position));
				page.setAlpha(animationEnabled && fadeEnabled ? 1f - fadeFactor * offset : 1f);
			}
		});
	}

	public void setAnimationEnabled(boolean enabled) {
		animationEnabled = enabled;
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	public void setFadeFactor(float factor) {
		fadeFactor = factor;
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item, animationEnabled);
	}
}
