/*
 * Returns the device model and Android release as one string, so model M on release 10 gives "M
 * Android 10", or null when the object cannot be built on this thread.
 */
package jp.co.pelberix.mellavia.deviceinfo;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

final class DeviceModelFunction implements FREFunction {

	DeviceModelFunction(DeviceInfoContext pContext) {

	}

	@Override
	public final FREObject call(FREContext pContext, FREObject[] pArgs) {
		FREObject _data = null;

		try {
			// String.valueOf turns a null MODEL into the text "null" instead of letting the
			// StringBuilder constructor throw.
			final StringBuilder _model = new StringBuilder(String.valueOf(android.os.Build.MODEL));
			_model.append(" Android ");
			_model.append(android.os.Build.VERSION.RELEASE);
			final String _deviceName = _model.toString();
			_data = FREObject.newObject(_deviceName);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}

		return _data;
	}

}
