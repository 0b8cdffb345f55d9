/*
 * Drives each device-info function through the FREContext the extension creates, on a Robolectric
 * activity, so system services, sticky broadcasts and file-system stats can be set before each
 * call. setUp gives the context its activity before any test calls a function. call looks a
 * function up by name, passes no arguments and compares the result's string form. As the
 * expectations show, string results print in quotes, while the battery level prints as a bare
 * number.
 */
package jp.co.pelberix.mellavia.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoExtensionTest {

	private Activity activity;
	private FREContext context;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		context = new DeviceInfoExtension().createContext("");
		context.setActivity(activity);
	}

	private String call(String name) throws Exception {
		final FREObject result = context.getFunctions().get(name).call(context, new FREObject[0]);
		return result.toString();
	}

	@Test
	public void deviceModelAndAndroidRelease() throws Exception {
		assertEquals("\"" + Build.MODEL + " Android " + Build.VERSION.RELEASE + "\"", call("getDeviceInfo"));
	}

	@Test
	public void batteryLevelIsPercentOfScale() throws Exception {
		// Level 45 on a scale of 50 is expected back as 90, the percentage of the scale.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
		assertEquals("90", call("getBatteryLevel"));
		// A sticky broadcast with neither extra replaces the last one, and the result is then 0
		// rather than a failure.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		assertEquals("0", call("getBatteryLevel"));
	}

	@Test
	public void freeMemoryInWholeMegabytes() throws Exception {
		final ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 1610612735 bytes is one byte short of 1536 MiB (1536 * 1048576 = 1610612736), so the
		// expected 1535 shows the megabytes are truncated, not rounded.
		memory.availMem = 1610612735L;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals("\"1535\"", call("getFreeMemory"));
	}

	@Test
	public void storageSpacesInWholeMegabytesWithoutOverflow() throws Exception {
		// ShadowStatFs takes total, free and available block counts and reports 4096-byte blocks.
		// 1000000 blocks make 4096000000 bytes, which is past Integer.MAX_VALUE, so the sizes must
		// not be multiplied as ints.
		ShadowStatFs.registerStats(activity.getFilesDir(), 1000000, 600000, 500000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 900000, 800000);
		// Free space follows the available count: 500000 * 4096 / 1048576 = 1953.125, whereas the
		// free count of 600000 would give 2343. The other three figures are 3906.25, 3125 and
		// 7812.5, truncated.
		assertEquals("\"1953\"", call("getFreeSpace"));
		assertEquals("\"3906\"", call("getTotalSpace"));
		assertEquals("\"3125\"", call("getExternalFreeSpace"));
		assertEquals("\"7812\"", call("getExternalTotalSpace"));
	}

	@Test
	public void macAddressIsSentEncrypted() throws Exception {
		final WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		final String first = call("getMacAddress");
		// With the shadow's default Wi-Fi info, the result is already a quoted Base64 string of 32
		// bytes rather than the address itself.
		assertEquals(32, Base64.decode(first.replace("\"", ""), Base64.DEFAULT).length);
		final WifiInfo info = wifi.getConnectionInfo();
		((ShadowWifiInfo) Shadow.extract(info)).setMacAddress("12:34:56:78:9a:bc");
		shadowOf(wifi).setConnectionInfo(info);
		// Setting a different address must change the output, so the output depends on the
		// address.
		assertNotEquals(first, call("getMacAddress"));
	}

	/**
	 * The timeout fails the test instead of letting it hang if the call keeps waiting for an
	 * address that never comes.
	 */
	@Test(timeout = 30000)
	public void macAddressGivesUpAndSwitchesWifiBackOffWhenNoneComes() throws Exception {
		final WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		final WifiInfo info = wifi.getConnectionInfo();
		((ShadowWifiInfo) Shadow.extract(info)).setMacAddress(null);
		shadowOf(wifi).setConnectionInfo(info);
		// With Wi-Fi off and no address, the result is an empty quoted string, and Wi-Fi must
		// still be off afterwards.
		assertEquals("\"\"", call("getMacAddress"));
		assertFalse(wifi.isWifiEnabled());
	}
}
