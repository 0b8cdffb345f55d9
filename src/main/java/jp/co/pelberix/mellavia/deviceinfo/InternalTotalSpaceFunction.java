/*
 * Returns total space on the filesystem holding the app's files directory, in whole megabytes as a
 * decimal string, e.g. 17,179,869,184 bytes gives "16384"; null on a wrong-thread failure.
 */
package jp.co.pelberix.mellavia.deviceinfo;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

final class InternalTotalSpaceFunction implements FREFunction {

	InternalTotalSpaceFunction(DeviceInfoContext pContext) {

	}

	@Override
	public final FREObject call(FREContext pContext, FREObject[] pArgs) {
		FREObject _data = null;

		try {
			final long _totalMegs = DeviceInfoUtils
					.getInternalTotalSpace(pContext.getActivity().getApplicationContext()) / 1024 / 1024;
			_data = FREObject.newObject(String.valueOf(_totalMegs));
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}

		return _data;
	}

}
