/*
 * Answers the extension call for the battery charge as a whole-number percentage, read from the
 * last battery-changed broadcast the system keeps, and returns null when a caught exception
 * occurs.
 */
package jp.co.pelberix.mellavia.deviceinfo;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

final class BatteryLevelFunction implements FREFunction {

	BatteryLevelFunction(DeviceInfoContext pContext) {

	}

	@Override
	public final FREObject call(FREContext pContext, FREObject[] pArgs) {
		FREObject _data = null;

		try {
			final Intent _intent = pContext.getActivity().getApplicationContext()
					.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			final int _batteryLevel = _intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			final int _batteryScale = _intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// Float division keeps the fraction that int division would drop, and the cast then
			// truncates, so level 2 of scale 3 gives 66.66 and returns 66.
			final int _batteryPercentage = (int) ((float) _batteryLevel / _batteryScale * 100);
			_data = FREObject.newObject(_batteryPercentage);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}

		return _data;
	}

}
