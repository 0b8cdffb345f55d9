// Stand-in for the AIR runtime's Java API (not the runtime itself): the host gives a context its
// Activity with setActivity and hears its status events through setStatusEventListener.
package com.adobe.fre;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public abstract class FREContext {

	/** What the host hears of dispatchStatusEventAsync, on the main thread. */
	public interface StatusEventListener {
		void onStatusEvent(FREContext context, String code, String level);
	}

	private Activity mActivity;

	private StatusEventListener mListener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return mActivity;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setStatusEventListener(StatusEventListener listener) {
		mListener = listener;
	}

	/** Queues the event for the main thread, as AIR delivers it to ActionScript later. */
	public void dispatchStatusEventAsync(final String code, final String level) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onStatusEvent(FREContext.this, code, level);
				}
			}
		});
	}

	/** Resolves "type.name", e.g. "layout.main", in the app's resources; 0 when there is none. */
	public int getResourceId(String resourceString) {
		final int dot = resourceString.indexOf('.');
		if (dot < 0) {
			throw new IllegalArgumentException(resourceString);
		}
		return mActivity.getResources().getIdentifier(resourceString.substring(dot + 1),
				resourceString.substring(0, dot), mActivity.getPackageName());
	}
}
