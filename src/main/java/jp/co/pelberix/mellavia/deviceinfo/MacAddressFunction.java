/*
 * An AIR function that returns the device's MAC address, in the form produced by
 * DeviceInfoUtils.getMacAddress2 for the application context.
 */
package jp.co.pelberix.mellavia.deviceinfo;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

final class MacAddressFunction implements FREFunction {

	/**
	 * The context passed in is not kept; call reads the activity from the context it receives.
	 */
	MacAddressFunction(DeviceInfoContext pContext) {

	}

	@Override
	public final FREObject call(FREContext pContext, FREObject[] pArgs) {
		// Stays null if either exception is caught, so the AIR side then receives null.
		FREObject _data = null;

		try {
			// The address comes encrypted and Base64-encoded from DeviceInfoUtils.
			_data = FREObject.newObject(DeviceInfoUtils.getMacAddress2(pContext.getActivity().getApplicationContext()));
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}

		return _data;
	}

}
