package jp.lanroren.exfiles;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import jp.lanroren.exfiles.fre.Debug;

/**
 * AIR extension entry that creates one APKExpansionFilesContext per createContext call, keeping
 * only the last one.
 */
public class APKExpansionFilesExtension implements FREExtension {

	private static final String TAG = APKExpansionFilesExtension.class.getSimpleName();

	private APKExpansionFilesContext _context = null;

	@Override
	public FREContext createContext(String extId) {
		Debug.log(TAG, "createContext");
		// An earlier context is replaced without dispose, so dispose reaches only this latest one.
		// extId is not used.
		_context = new APKExpansionFilesContext();
		return _context;
	}

	@Override
	public void dispose() {
		if (null != _context) {
			_context.dispose();
			_context = null;
		}
	}

	@Override
	public void initialize() {
	}
}
