/*
 * Reports the memory the system lists as available, in whole megabytes as a decimal string, taken
 * from ActivityManager.MemoryInfo.availMem; null when a caught exception occurs.
 */
package jp.co.pelberix.mellavia.deviceinfo;

import android.app.ActivityManager;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

final class FreeMemoryFunction implements FREFunction {

	FreeMemoryFunction(DeviceInfoContext pContext) {

	}

	@Override
	public final FREObject call(FREContext pContext, FREObject[] pArgs) {
		FREObject _data = null;

		try {
			final ActivityManager _manager = (ActivityManager) pContext.getActivity().getApplicationContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
			// getMemoryInfo fills the object passed in rather than returning one, so it must exist
			// before the call.
			final ActivityManager.MemoryInfo _memoryInfo = new ActivityManager.MemoryInfo();
			_manager.getMemoryInfo(_memoryInfo);
			// Two integer divisions by 1024 drop any remainder: 1,610,612,736 bytes gives 1536.
			final long _availableMegs = _memoryInfo.availMem / 1024 / 1024;

			_data = FREObject.newObject(String.valueOf(_availableMegs));
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}

		return _data;
	}

}
