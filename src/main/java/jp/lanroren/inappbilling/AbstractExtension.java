/*
 * FRE extension entry point that ignores the context type string and returns a new context from
 * the subclass's createContext() on every request. initialize and dispose do nothing beyond
 * logging.
 */
package jp.lanroren.inappbilling;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import jp.lanroren.inappbilling.utils.Debug;

/**
 * Base class for the extension: each createContext makes a context through createContext().
 */
public abstract class AbstractExtension implements FREExtension {

	private static final String TAG = AbstractExtension.class.getSimpleName();

	abstract protected AbstractContext createContext();

	@Override
	public FREContext createContext(String contextType) {
		return createContext();
	}

	@Override
	public void initialize() {
		Debug.log(TAG, "initialize");
	}

	@Override
	public void dispose() {
		Debug.log(TAG, "dispose");
	}
}
