/*
 * AIR entry point that hands out a select menu context and forwards disposal to the last one
 * created.
 */
package jp.co.pelberix.szselectmenu.plugins.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class SZSelectMenuExtension implements FREExtension {
	
	private SZSelectMenuContext mContext = null;
	
	@Override
	public FREContext createContext(String args) {
		// Each call replaces the stored context.
		mContext = new SZSelectMenuContext();
		return mContext;
	}
	
	@Override
	public void initialize() {
	}
	
	@Override
	public void dispose() {
		if (mContext != null) {
			mContext.dispose();
			mContext = null;
		}
	}
}
