/*
 * Publishes the device-info functions to the extension runtime under the names callers use,
 * building a fresh map of new function objects on each getFunctions call; dispose has nothing to
 * release.
 */
package jp.co.pelberix.mellavia.deviceinfo;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

final class DeviceInfoContext extends FREContext {

	DeviceInfoContext(DeviceInfoExtension pExtension) {

	}

	@Override
	public final void dispose() {
	}

	@Override
	public final Map<String, FREFunction> getFunctions() {
		final Map<String, FREFunction> _functions = new HashMap<String, FREFunction>();
		// Callers look functions up by these keys, not by class, so renaming a key breaks them;
		// getDeviceInfo maps to the model-and-version string.
		_functions.put("getDeviceInfo", new DeviceModelFunction(this));
		_functions.put("getBatteryLevel", new BatteryLevelFunction(this));
		_functions.put("getFreeMemory", new FreeMemoryFunction(this));
		_functions.put("getFreeSpace", new InternalFreeSpaceFunction(this));
		_functions.put("getTotalSpace", new InternalTotalSpaceFunction(this));
		_functions.put("getExternalFreeSpace", new ExternalFreeSpaceFunction(this));
		_functions.put("getExternalTotalSpace", new ExternalTotalSpaceFunction(this));
		_functions.put("getMacAddress", new MacAddressFunction(this));
		return _functions;
	}
}
