// Stand-in for Google Play services' AdView (ads): a plain view that loads nothing and keeps its state.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdRequest request;
	public boolean paused, destroyed;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
		request = adRequest;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void destroy() {
		destroyed = true;
	}
}
