/*
 * Robolectric tests that drive the extension's functions by name and check what a local test
 * server received, which status events arrived, which image files were cached and what the
 * cocos2d-x bridge passed to its native callback. setUp starts the server, builds an activity
 * whose application metadata points the SDK at that server, and creates the context whose
 * functions the tests call. call and await are the only ways the tests run work: call idles the
 * main looper once, and await keeps idling it while background threads finish. tearDown clears the
 * SDK's static fields so that no test sees another's state.
 */
package jp.zenvanex.OmotenashiANE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import jp.zenvanex.omotenashi.api.AdInfo;
import jp.zenvanex.omotenashi.api.InstallIdApi;
import jp.zenvanex.omotenashi.api.LtvApiRequest;
import jp.zenvanex.omotenashi.cocos2dx.OmotenashiCocos2dx;
import jp.zenvanex.omotenashi.common.CommonHeaderBuilder;
import jp.zenvanex.omotenashi.common.RetryData;
import jp.zenvanex.omotenashi.common.RetryQueue;
import jp.zenvanex.omotenashi.conf.DefaultConfig;
import jp.zenvanex.omotenashi.id.SharedPreferencesInstallIdManager;
import jp.zenvanex.omotenashi.image.ImageFileCacheManager;
import jp.zenvanex.omotenashi.util.OmoteLog;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import standin.AdServer;
import standin.StandInServer;

/**
 * The shadow replaces the native method, so the cocos2d-x callback can run and be read inside the
 * JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OmotenashiTest.NativeSide.class)
public class OmotenashiTest {

	/** cocos2d-x's nativeAdApiCallback: keeps what it receives. */
	@Implements(OmotenashiCocos2dx.class)
	public static class NativeSide {
		/**
		 * Written by whichever thread runs the callback and polled by the test thread in await,
		 * hence volatile; tearDown nulls it so each await waits for a fresh answer.
		 */
		static volatile AdInfo[] ads;
		static long pointer;

		@Implementation
		protected static void nativeAdApiCallback(AdInfo[] info, long p) {
			// pointer is stored before the volatile ads, so a reader that sees ads non-null also
			// sees this pointer.
			pointer = p;
			ads = info;
		}
	}

	private StandInServer server;
	private AdServer ads;
	private Activity activity;
	private ApplicationInfo app;
	private FREContext context;
	private Map<String, FREFunction> functions;
	/**
	 * Filled only while the main looper is idled, in dispatch order, as "code level".
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = new StandInServer();
		ads = AdServer.register(server);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A fixed ANDROID_ID lets the conversion test compare the value it was sent.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
		app = shadowOf(activity.getPackageManager())
				.getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
		// The SDK reads its server URL and app id from this metadata, so every request goes to the
		// local server; a test may repoint the URL before calling.
		app.metaData = new Bundle();
		app.metaData.putString("OMOTENASHI_SDK_SERVER_URL", server.getUrl());
		app.metaData.putString("OMOTENASHI_SDK_APP_ID", "appid_42");
		context = new OmotenashiExtension().createContext("");
		context.setActivity(activity);
		context.setStatusEventListener(new FREContext.StatusEventListener() {
			@Override
			public void onStatusEvent(FREContext source, String code, String level) {
				events.add(code + " " + level);
			}
		});
		// Looked up by name in call; a name the map lacks gives a NullPointerException.
		functions = context.getFunctions();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		// The SDK's singletons and caches hold the context and settings of the test that made them.
		reset(DefaultConfig.class, "cachedInfo", null);
		// Reset to an empty map, not to null like the other fields.
		reset(DefaultConfig.class, "cachedPair", new ConcurrentHashMap<String, String>());
		reset(SharedPreferencesInstallIdManager.class, "_cachedId", null);
		reset(ImageFileCacheManager.class, "instance", null);
		reset(RetryQueue.class, "singleton", null);
		reset(RetryQueue.class, "helper", null);
		reset(LtvApiRequest.class, "map", null);
		reset(OmotenashiCocos2dx.class, "cocosHander", null);
		// Cleared here as well, so a debug test that fails midway does not leave logging on.
		OmoteLog.sDebugFlg = false;
		NativeSide.ads = null;
	}

	/**
	 * Sets a static field by reflection; a renamed field throws NoSuchFieldException and fails
	 * tearDown.
	 */
	private static void reset(Class<?> type, String name, Object value) throws Exception {
		final java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Wraps each argument by its runtime type. A null matches no instanceof check and becomes a
	 * null String object, which is how nullValuesAreSentEmpty passes null; a Long or other type
	 * throws ClassCastException.
	 */
	private FREObject call(String name, Object... args) throws Exception {
		final FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			objects[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i])
					: args[i] instanceof Double ? FREObject.newObject((Double) args[i])
					: args[i] instanceof Boolean ? FREObject.newObject((Boolean) args[i]) : FREObject.newObject((String) args[i]);
		}
		final FREObject result = functions.get(name).call(context, objects);
		// Runs main-thread work already posted, such as status events, but does not wait for
		// background threads.
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	/** Runs the main looper and lets background work go on until done holds (5 s at most). */
	private static void await(Callable<Boolean> done) throws Exception {
		// idleFor moves the fake clock on so delayed main-thread posts run, and the real sleep
		// gives background threads time: 250 rounds × 20 ms.
		for (int i = 0; i < 250 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	/**
	 * Throws IndexOutOfBoundsException when nothing was received on that path, so call it only
	 * after an await.
	 */
	private Map<String, String> last(String path) {
		final List<Map<String, String>> list = ads.received(path);
		return list.get(list.size() - 1);
	}

	@Test
	public void conversionStoresTheInstallIdAndIsSentOnce() throws Exception {
		call("sendConversion", "viewer-1");
		await(() -> new SharedPreferencesInstallIdManager(activity).getStatus());
		final Map<String, String> sent = last("/Install");
		assertEquals("viewer-1", sent.get("APP_VIEWER_ID"));
		assertEquals("a1b2c3d4e5f60789", sent.get("ANDROID_ID"));
		assertEquals("42", sent.get("App-id"));
		assertEquals("install-1", InstallIdApi.getInstallId(activity));

		// A repeated conversion is expected to send nothing. With nothing to await, a fixed 300 ms
		// wait precedes the count check.
		call("sendConversion", "viewer-1");
		Thread.sleep(300);
		assertEquals(1, ads.received("/Install").size());
	}

	@Test
	public void sessionCarriesTheCommonFields() throws Exception {
		// Writing the id directly lets a session be sent without a conversion first.
		new SharedPreferencesInstallIdManager(activity).write("install-7");
		call("sendSession");
		await(() -> ads.received("/Session").size() == 1);
		assertEquals("install-7", last("/Session").get("INSTALL_ID"));
		assertEquals("install-7", last("/Session").get("Install-id"));
		assertEquals("0", last("/Session").get("RETRY_COUNT"));
	}

	@Test
	public void ltvSendsItsPointAndPairs() throws Exception {
		call("sendLtv", 3, "LTV_PARAM_PRICE", "120", "LTV_PARAM_CURRENCY", "JPY", "dropped");
		await(() -> ads.received("/MeasurementLTV").size() == 1);
		final Map<String, String> sent = last("/MeasurementLTV");
		assertEquals("3", sent.get("LTV_PARAM_ID"));
		assertEquals("120", sent.get("LTV_PARAM_PRICE"));
		assertEquals("JPY", sent.get("LTV_PARAM_CURRENCY"));
		assertFalse(sent.containsKey("dropped"));
	}

	@Test
	public void nullValuesAreSentEmpty() throws Exception {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		call("sendConversion", "viewer-1");
		call("sendLtv", 6, "LTV_PARAM_SKU", null);
		await(() -> ads.received("/Install").size() == 1 && ads.received("/MeasurementLTV").size() == 1);
		assertEquals("", last("/Install").get("ANDROID_ID"));
		// The null SKU is expected as an empty value, so the joined string is "6 " with nothing
		// after the space.
		assertEquals("6 ", last("/MeasurementLTV").get("LTV_PARAM_ID") + " " + last("/MeasurementLTV").get("LTV_PARAM_SKU"));
	}

	@Test
	public void datesAndCountsKeepAsciiDigitsInAPersianLocale() throws Exception {
		final Locale locale = Locale.getDefault();
		// Formatting numbers in this locale would produce non-ASCII digits by default; the checks
		// require ASCII in both the Event-date header and the retry URL.
		Locale.setDefault(new Locale("fa"));
		try {
			assertTrue(CommonHeaderBuilder.setCommonHeaders(activity, new HttpPost(server.getUrl())).getFirstHeader("Event-date")
					.getValue().matches("[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}"));
			final RetryData retry = new RetryData(0, server.getUrl() + "/Session?RETRY_COUNT=0", "2024-05-06 07:08:09", "", 0);
			// Restoring a retry raises the count in its URL: RETRY_COUNT=0 becomes RETRY_COUNT=1.
			assertEquals(server.getUrl() + "/Session?RETRY_COUNT=1", retry.restoreHttpRequest(activity).getURI().toString());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void eventSendsItsNineFields() throws Exception {
		// The nine arguments in order: event id, action, label, order id, SKU, item name, price,
		// quantity, currency.
		call("sendEvent", 7, "buy", "shop", "order-1", "sku-1", "Gem pack", 1.5, 2, "JPY");
		await(() -> ads.received("/MeasurementEvent").size() == 1);
		final Map<String, String> sent = last("/MeasurementEvent");
		assertEquals("7 buy shop order-1 sku-1 Gem pack 1.5 2 JPY", sent.get("EVENT_ID") + " " + sent.get("ACTION") + " "
				+ sent.get("LABEL") + " " + sent.get("ORDER_ID") + " " + sent.get("SKU") + " " + sent.get("ITEM_NAME") + " "
				+ sent.get("PRICE") + " " + sent.get("QUANTITY") + " " + sent.get("CURRENCY"));
	}

	@Test
	public void showAdCachesTheImagesOrFailsOnNoAds() throws Exception {
		call("showAd", "ICON", 1);
		await(() -> events.size() == 1);
		assertTrue(events.get(0).startsWith(OmotenashiController.SUCCESS + " "));
		// The event's level is a JSON array of the cached ads; it starts after the SUCCESS code
		// and one space.
		final JSONArray list = new JSONArray(events.get(0).substring(OmotenashiController.SUCCESS.length() + 1));
		assertEquals(2, list.length());
		assertEquals(101, list.getJSONObject(0).getInt("ID"));
		assertEquals("ICON", list.getJSONObject(0).getString("TYPE"));
		assertEquals(2, list.getJSONObject(1).getInt("PRIORITY"));
		assertTrue(new File(list.getJSONObject(1).getString("PATH")).length() > 0);
		assertEquals("ICON 1", last("/Ad").get("AD_TYPE") + " " + last("/Ad").get("SHOW_ID"));

		// The test expects this type to produce a FAILED event with level "info error".
		call("showAd", "WALL", 2);
		await(() -> events.size() == 2);
		assertEquals(OmotenashiController.FAILED + " info error", events.get(1));
	}

	@Test
	public void adAnswerThatIsNotAnArrayFails() throws Exception {
		// An object in place of an array; the server URL is then pointed at /NG so the ad request
		// reaches this handler.
		server.handle("/NG/Ad", exchange -> StandInServer.respond(exchange, 200, "application/json", "{\"STATUS\":\"NG\"}".getBytes("UTF-8")));
		app.metaData.putString("OMOTENASHI_SDK_SERVER_URL", server.getUrl() + "/NG");
		call("showAd", "ICON", 1);
		await(() -> events.size() == 1);
		assertEquals(OmotenashiController.FAILED + " info error", events.get(0));
	}

	@Test
	public void cachedImageIsNotDownloadedAgain() throws Exception {
		call("showAd", "ICON", 1);
		await(() -> events.size() == 1);
		call("showAd", "ICON", 1);
		await(() -> events.size() == 2);
		assertEquals(events.get(0), events.get(1));
		// The second showAd must use the cached file, so the image path is requested only once.
		assertEquals(1, ads.received("/AdImage/101.png").size());
	}

	@Test
	public void measurementAdOpensTheRedirect() throws Exception {
		call("sendMeasurementAd", 101);
		// The redirect opens through an activity start, which is awaited because the request runs
		// in the background.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		final Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(server.getUrl() + "/Landing?AD_ID=101", intent.getDataString());
		assertEquals("101", last("/MeasurementAd").get("AD_ID"));
	}

	@Test
	public void debugModeTurnsTheLogOnAndOff() throws Exception {
		call("setDebugMode", true);
		assertTrue(call("getDebugMode").getAsBool());
		assertTrue(OmoteLog.sDebugFlg);
		call("log", "shown");
		call("setDebugMode", false);
		call("log", "hidden");
		final List<String> logged = new ArrayList<String>();
		// Only lines logged under this tag while debug mode was on should appear.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Omotenashi ANE")) {
			logged.add(item.msg);
		}
		assertTrue(logged.contains("shown"));
		assertFalse(logged.contains("hidden"));
	}

	@Test
	public void timedOutRequestIsQueuedThenSentWithTheNext() throws Exception {
		final RetryQueue queue = RetryQueue.getInstance(activity);
		// The test expects this request to time out and wait in the retry queue; the next send,
		// here a session, sends it again.
		call("sendLtv", 4, "DELAY_MS", "1500");
		await(() -> queue.count() == 1);
		call("sendSession");
		await(() -> ads.received("/MeasurementLTV").size() == 2 && queue.count() == 0);
		final Map<String, String> first = ads.received("/MeasurementLTV").get(0);
		final Map<String, String> retry = ads.received("/MeasurementLTV").get(1);
		// The retry carries count 1 in both parameter and header, but keeps the first attempt's
		// Event-date.
		assertEquals("0 0", first.get("RETRY_COUNT") + " " + first.get("Retry-count"));
		assertEquals("1 1", retry.get("RETRY_COUNT") + " " + retry.get("Retry-count"));
		assertEquals("4", retry.get("LTV_PARAM_ID"));
		assertEquals(first.get("Event-date"), retry.get("Event-date"));
		assertNull(queue.dequeue());
	}

	@Test
	public void cocosInstallIdAndLtvParameters() throws Exception {
		// The bridge needs its context set before any of its calls.
		OmotenashiCocos2dx.setSharedContext(activity);
		OmotenashiCocos2dx.sendConversion("viewer-2");
		await(() -> "install-1".equals(OmotenashiCocos2dx.getInstallId()));
		OmotenashiCocos2dx.addParameter("LTV_PARAM_SKU", "sku-2");
		OmotenashiCocos2dx.sendLtv(5);
		await(() -> ads.received("/MeasurementLTV").size() == 1);
		assertEquals("5 sku-2", last("/MeasurementLTV").get("LTV_PARAM_ID") + " " + last("/MeasurementLTV").get("LTV_PARAM_SKU"));
	}

	@Test
	public void cocosAdCallbackOnItsThreadWithCachedFiles() throws Exception {
		final List<Thread> glThread = new ArrayList<Thread>();
		OmotenashiCocos2dx.setSharedContext(activity);
		OmotenashiCocos2dx.setCocos2dxThreadHandler(new OmotenashiCocos2dx.Cocos2dxThreadHandler() {
			@Override
			public Activity getBehindActivity() {
				return activity;
			}

			@Override
			public void post(Runnable r) {
				// Each post starts its own thread and is recorded, so the test can check that
				// exactly one callback was posted.
				final Thread thread = new Thread(r);
				glThread.add(thread);
				thread.start();
			}
		});
		// 77L is passed through unchanged and comes back as the native callback's pointer.
		OmotenashiCocos2dx.showAd("POPUP", "TOP_LEFT", 3, 77L);
		await(() -> NativeSide.ads != null);
		assertEquals(1, glThread.size());
		assertEquals(77L, NativeSide.pointer);
		assertEquals(201, NativeSide.ads[0].ID);
		assertEquals("TOP_LEFT", last("/Ad").get("POSITION"));
		// getFileFullPath maps an ad's image URL to its cached file, which must already hold data
		// when the callback runs.
		assertTrue(new File(OmotenashiCocos2dx.getFileFullPath(NativeSide.ads[0].URL)).length() > 0);

		OmotenashiCocos2dx.measurementAd(201);
		await(() -> ads.received("/MeasurementAd").size() == 1);
	}
}
