/*
 * Returns total external storage in whole megabytes as a decimal string: 8,589,934,592 bytes
 * divided by 1024 twice gives "8192"; a wrong-thread failure yields null.
 */
package jp.co.pelberix.mellavia.deviceinfo;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

final class ExternalTotalSpaceFunction implements FREFunction {

	ExternalTotalSpaceFunction(DeviceInfoContext pContext) {

	}

	@Override
	public final FREObject call(FREContext pContext, FREObject[] pArgs) {
		FREObject _data = null;

		try {
			pContext.getActivity().getApplicationContext();
			final long _totalMegs = DeviceInfoUtils.getExternalTotalSpace() / 1024 / 1024;
			_data = FREObject.newObject(String.valueOf(_totalMegs));
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}

		return _data;
	}

}
