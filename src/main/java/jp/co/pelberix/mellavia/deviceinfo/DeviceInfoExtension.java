/*
 * Entry point for the device-info extension: each createContext call returns a new
 * DeviceInfoContext, whatever id is passed.
 */
package jp.co.pelberix.mellavia.deviceinfo;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class DeviceInfoExtension implements FREExtension {
	@Override
	public FREContext createContext(String extId) {
		return new DeviceInfoContext(this);
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}
}
