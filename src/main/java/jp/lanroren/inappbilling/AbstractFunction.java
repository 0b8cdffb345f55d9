package jp.lanroren.inappbilling;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import jp.lanroren.inappbilling.utils.BillingUtil;
import jp.lanroren.inappbilling.utils.Debug;

/**
 * Wraps an FREFunction so the arguments are checked for count before the subclass runs.
 */
abstract public class AbstractFunction implements FREFunction {
	private final static String	TAG	= AbstractFunction.class.getSimpleName();

	private final String	_tag;
	private final int		_length;

	public AbstractFunction(String tag, int length) {
		this._tag = tag;
		this._length = length;
	}

	@Override
	public FREObject call(FREContext context, FREObject[] prm) {
		// With too few arguments the subclass call is skipped and ActionScript receives null.
		if (prm == null || prm.length < _length) {
			Debug.logError(TAG, BillingUtil.buildString(_tag, " param length error length=", (prm != null) ? prm.length : 0));
			return null;
		}
		return call(prm);
	}

	abstract protected FREObject call(FREObject[] prm);
}
