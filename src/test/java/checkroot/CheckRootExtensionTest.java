/*
 * Robolectric tests of the check-root extension's context, calling its functions by name through
 * getFunctions with FREObject arguments. Each test gets a fresh activity and context, and the
 * context's status events are recorded as "code level" strings. Asynchronous calls return null and
 * post an event later; awaitEvent waits for that event by idling the main looper. Packages are
 * installed into the shadow PackageManager to drive the installed-root-package list, and debug
 * mode is reset after every test.
 */
package checkroot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckRootExtensionTest {

	private Activity activity;
	private FREContext context;
	/**
	 * Filled by the status listener when the main looper delivers an event. awaitEvent reads only
	 * the first entry.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		context = new CheckRootExtension().createContext("");
		context.setActivity(activity);
		context.setStatusEventListener(new FREContext.StatusEventListener() {
			@Override
			public void onStatusEvent(FREContext source, String code, String level) {
				events.add(code + " " + level);
			}
		});
	}

	@After
	public void tearDown() {
		// Debug mode is static state, so without this reset a test that turns it on would carry it
		// into later tests.
		Debug.setDebugMode(false);
	}

	private FREObject call(String name, FREObject... args) {
		// Looks the function up by name on every call. A name that is not in the map throws
		// NullPointerException here.
		return context.getFunctions().get(name).call(context, args);
	}

	private void install(String packageName) {
		final PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Registers a package with the shadow PackageManager by name only, with an empty
		// ApplicationInfo.
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/** Waits for the worker thread's event to reach the main looper. */
	private String awaitEvent() throws InterruptedException {
		// Polls up to 200 times at 10 ms intervals, about two seconds in total, idling the main
		// looper each round so the posted event is delivered. If no event arrives, events.get(0)
		// fails with IndexOutOfBoundsException.
		for (int i = 0; i < 200 && events.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return events.get(0);
	}

	@Test
	public void isRootedSyncAnswersWhetherSuStarts() throws Exception {
		// The expected value comes from the same utility, so the test passes whether or not su can
		// start on the machine running it.
		final boolean expected = CheckRootUtils.isRooted();
		assertEquals(expected, call("isRooted", FREObject.newObject(false)).getAsBool());
	}

	@Test
	public void isRootedAsyncReturnsNullThenSendsEvent() throws Exception {
		// Passing true selects the asynchronous form: the call returns nothing, and an event later
		// arrives with code "async" and the answer as its level.
		assertNull(call("isRooted", FREObject.newObject(true)));
		assertEquals("async " + CheckRootUtils.isRooted(), awaitEvent());
	}

	@Test
	public void rootPackagesListedInWatchOrderOnlyWhenInstalled() throws Exception {
		// With no packages installed, the result is an empty JSON array.
		assertEquals("[]", call("checkInstalledRootPackageList", FREObject.newObject(false)).getAsString());
		install("eu.chainfire.supersu");
		install("com.koushikdutta.superuser");
		install("com.example.other");
		// The two watched packages were installed in one order and are listed in the other, so the
		// order follows the watch list rather than installation order. The unrelated package is
		// left out.
		assertEquals("[\"com.koushikdutta.superuser\",\"eu.chainfire.supersu\"]",
				call("checkInstalledRootPackageList", FREObject.newObject(false)).getAsString());
	}

	@Test
	public void rootPackagesAsyncSendEvent() throws Exception {
		install("com.noshufou.android.su");
		assertNull(call("checkInstalledRootPackageList", FREObject.newObject(true)));
		assertEquals("async [\"com.noshufou.android.su\"]", awaitEvent());
	}

	@Test
	public void missingOrWrongArgumentReturnsNullAndRunsNothing() throws Exception {
		// A call with no argument, or with a non-Boolean argument, returns null. The sleep and
		// looper idle give any worker that was started wrongly time to post an event before events
		// is checked to be empty.
		assertNull(call("isRooted"));
		assertNull(call("checkInstalledRootPackageList"));
		assertNull(call("isRooted", FREObject.newObject("yes")));
		assertNull(call("checkInstalledRootPackageList", FREObject.newObject(1)));
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.isEmpty());
	}

	@Test
	public void languageIsTheDefaultLocale() throws Exception {
		// The result matches Locale.toString of the default locale, which is ja_JP here.
		Locale.setDefault(Locale.JAPAN);
		assertEquals("ja_JP", call("checkLanguageFunction").getAsString());
	}

	@Test
	public void debugModeIsSetAndReadAndKeptOnBadArgument() throws Exception {
		// Starts out false because tearDown resets it after every test.
		assertFalse(call("getDebugMode").getAsBool());
		call("setDebugMode", FREObject.newObject(true));
		assertTrue(call("getDebugMode").getAsBool());
		// A String argument and a call with no argument both leave the flag unchanged, so it stays
		// true.
		call("setDebugMode", FREObject.newObject("false"));
		call("setDebugMode");
		assertTrue(call("getDebugMode").getAsBool());
	}
}
