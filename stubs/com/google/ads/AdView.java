// Stand-in for the ad SDK, which no registry serves: a plain grey banner of the chosen size that
// shows no ad, since no ad service can be had here.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

	private final AdSize adSize;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		setBackgroundColor(Color.LTGRAY);
	}

	public AdSize getAdSize() {
		return adSize;
	}

	/** Asks no service: there is none. */
	public void loadAd(AdRequest request) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = adSize.getWidth() < 0 ? MeasureSpec.getSize(widthMeasureSpec)
				: Math.round(adSize.getWidth() * density);
		setMeasuredDimension(width, Math.round(adSize.getHeight() * density));
	}
}
