/*
 * Inflates a full-screen splash layout when getFunctions runs, adds it hidden over the activity's
 * content, and exposes show and hide functions that switch its visibility. The layout is found by
 * resource name through getResourceId, and dispose removes the view from its parent and clears the
 * field.
 */
package jp.co.pelberix.mellavia.splashscreen;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.HashMap;
import java.util.Map;

public class SplashScreenContext extends FREContext {

	/**
	 * Resource name handed to getResourceId, so it must match the layout packaged with the
	 * extension.
	 */
	private static final String LAYOUT_NAME = "layout.jp_sengokuenbu_splash_image_layout";

	public static final String TAG = SplashScreenContext.class.getSimpleName();

	private FrameLayout mFrameLayout;

	@Override
	public Map<String, FREFunction> getFunctions() {
		final Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		final int _id = getResourceId(LAYOUT_NAME);
		Log.d(TAG, String.valueOf(_id));
		final Activity _activity = getActivity();
		LayoutInflater _inflater = _activity.getLayoutInflater();
		// Inflated without a parent, so the match-parent layout parameters given to addContentView
		// below decide its size.
		mFrameLayout = (FrameLayout) _inflater.inflate(_id, null);
		// Starting as GONE keeps the splash out of sight and out of layout until showSplashImage
		// runs.
		mFrameLayout.setVisibility(View.GONE);
		// Both functions capture this local copy, so they keep acting on the same view even after
		// dispose sets the field to null.
		final FrameLayout fl = mFrameLayout;
		_activity.addContentView(fl, new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		functionMap.put("showSplashImage", new FREFunction() {

			@Override
			public FREObject call(FREContext arg0, FREObject[] arg1) {
				Log.d(TAG, "showSplashImage");
				fl.setVisibility(View.VISIBLE);
				// Neither function hands a value back to the caller.
				return null;
			}
		});

		functionMap.put("hideSplashImage", new FREFunction() {

			@Override
			public FREObject call(FREContext arg0, FREObject[] arg1) {
				Log.d(TAG, "hideSplashImage");
				fl.setVisibility(View.GONE);
				return null;
			}
		});

		return functionMap;
	}

	@Override
	public void dispose() {
		if (null != mFrameLayout) {
			final ViewGroup _parent = (ViewGroup) mFrameLayout.getParent();
			_parent.removeView(mFrameLayout);
			mFrameLayout = null;
		}
	}
}
