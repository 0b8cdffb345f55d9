/*
 * Adapts the FRE function interface to a simpler call(prm) that subclasses implement, with a
 * minimum-argument check in between. The runtime calls call(context, prm). If prm is null or
 * shorter than the declared length, the body is skipped, an error naming the tag is logged, and
 * null goes back to ActionScript.
 */
package jp.lanroren.exfiles.fre;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

abstract public class AbstractFunction implements FREFunction {
	private final static String	TAG	= AbstractFunction.class.getSimpleName();

	//--------------------------------------------------------------------------
	//
	// Private Variables
	//
	//--------------------------------------------------------------------------
	private final String	_tag;
	private final int		_length;

	//--------------------------------------------------------------------------
	//
	// Constructor
	//
	//--------------------------------------------------------------------------
	public AbstractFunction(String tag, int length) {
		this._tag = tag;
		this._length = length;
	}

	//--------------------------------------------------------------------------
	//
	// Public Functions
	//
	//--------------------------------------------------------------------------
	@Override
	public FREObject call(FREContext context, FREObject[] prm) {
		FREObject result = null;
		if (checkParams(prm)) {
			result = call(prm);
		}

		return result;
	}

	private boolean checkParams(FREObject[] prm) {
		// The length is a minimum, not an exact count. COPY declares 3, so four arguments pass,
		// while two fail with "copy param length error length=2". A declared length of 0 still
		// rejects a null array, and a negative length accepts any non-null array.
		boolean result = ((prm != null) && (prm.length >= length()));
		if (!result) {
			Debug.logError(TAG, tag() + " param length error length=" + ((prm != null) ? prm.length : 0));
		}

		return result;
	}

	public String tag() {
		return this._tag;
	}

	public int length() {
		return this._length;
	}

	//--------------------------------------------------------------------------
	//
	// Protected Functions
	//
	//--------------------------------------------------------------------------
	abstract protected FREObject call(FREObject[] prm);
}
