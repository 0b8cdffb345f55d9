/*
 * Creates the splash context and keeps the latest one so its dispose can remove the splash view;
 * each createContext call replaces the stored reference.
 */
package jp.co.pelberix.mellavia.splashscreen;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class SplashScreenExtension implements FREExtension {

	private SplashScreenContext mContext = null;

	@Override
	public FREContext createContext(String arg0) {
		mContext = new SplashScreenContext();
		return mContext;
	}

	@Override
	public void initialize() {
	}

	@Override
	public void dispose() {
		if (null != mContext) {
			// Delegates so the splash view leaves the activity when the extension shuts down.
			mContext.dispose();
			mContext = null;
		}
	}

}
