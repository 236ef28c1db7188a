// Stand-in for the AdMob SDK's banner view: no ad network here, so every load fails and it shows
// nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private final AdListener[] listener = new AdListener[1];

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		listener[0] = adListener;
	}

	public void loadAd(AdRequest request) {
		AdRequest.fail(listener);
	}

	public void destroy() {
		listener[0] = null;
	}
}
