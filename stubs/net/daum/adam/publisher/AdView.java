// Stand-in for the Ad@m SDK's banner view: no ad network here, so each request is announced and
// then answered "failed" later on the main looper; it shows nothing.
package net.daum.adam.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private y failedListener;
	private ab willLoadListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRequestInterval(int seconds) {
	}

	/** Sets the client id and requests an ad with it. */
	public void setClientId(String clientId) {
		if (willLoadListener != null) {
			willLoadListener.a();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (failedListener != null) {
					failedListener.a("no ad network");
				}
			}
		});
	}

	public void setAnimationType(v type) {
	}

	public void setOnAdClickedListener(aa listener) {
	}

	public void setOnAdFailedListener(y listener) {
		failedListener = listener;
	}

	public void setOnAdLoadedListener(z listener) {
	}

	public void setOnAdWillLoadListener(ab listener) {
		willLoadListener = listener;
	}

	public void setOnAdClosedListener(x listener) {
	}

	/** Destroys the view: no more answers. */
	public void c() {
		failedListener = null;
	}
}
