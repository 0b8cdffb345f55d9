/*
 * Exercises the billing context end to end: purchases go through IabHelper, whose paid and owned
 * state the tests set statically, and receipts go over HTTP to a ReceiptServer registered on the
 * server started in setUp. Results come as status events whose level is JSON holding level,
 * resultCode and price, which event reads back. HTTP answers arrive on the main looper, so tests
 * poll with waitForEvents and requested instead of asserting at once. tearDown disposes the
 * context, stops the server and resets the static IabHelper and Config values, so one test's state
 * can't reach the next.
 */
package jp.lanroren.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import billing.googleapi.Encrypter;
import billing.googleapi.IabHelper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.lanroren.inappbilling.utils.Config;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ReceiptServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {

	private final List<String> events = new ArrayList<String>();
	private Activity activity;
	private FREContext context;
	private Map<String, FREFunction> functions;
	private StandInServer server;
	private ReceiptServer receipts;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer();
		receipts = new ReceiptServer().register(server);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		context = newContext(new InAppBillingContext());
	}

	@After
	public void tearDown() throws Exception {
		context.dispose();
		server.stop();
		IabHelper.setPaid(false);
		IabHelper.setOwned();
		Config.setErrorMessage("");
		Config.setErrorMessageInitialize("");
	}

	/**
	 * Returns the context so a test can replace the current one; call uses the context field, so
	 * the caller must assign the result, while functions already points at the new map.
	 */
	private FREContext newContext(FREContext created) {
		created.setActivity(activity);
		created.setStatusEventListener(new FREContext.StatusEventListener() {
			@Override
			public void onStatusEvent(FREContext source, String code, String level) {
				events.add(code + " " + level);
			}
		});
		functions = created.getFunctions();
		return created;
	}

	private FREObject call(String name, Object... args) throws Exception {
		final FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			// Every argument is cast to String, so only string arguments can be passed.
			objects[i] = FREObject.newObject((String) args[i]);
		}
		return functions.get(name).call(context, objects);
	}

	/** Runs the main looper (and so the HTTP tasks' answers) until there are that many events. */
	private void waitForEvents(int count) throws Exception {
		// 500 rounds of 20 ms give about 10 s. The final assertion also fails when more events
		// than expected have arrived, and it shows the list as its message.
		for (int i = 0; i < 500 && events.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(events.toString(), count, events.size());
	}

	private String event(int index) throws Exception {
		final String[] parts = events.get(index).split(" ", 2);
		final JSONObject json = new JSONObject(parts[1]);
		// Gives "code level resultCode price"; with an empty price the result ends in a space, as
		// the expectations show.
		return parts[0] + " " + json.getString("level") + " " + json.getInt("resultCode") + " " + json.getString("price");
	}

	private void initialize() throws Exception {
		// The viewer id and hsk given here reappear as dsc_id and hsk in the logged requests.
		call("initialize", "viewer1", server.getUrl() + "/", "hsk1");
	}

	/** Asks to buy and opens the DummyActivity that the purchase started, as the device does. */
	private void purchase(String productId) throws Exception {
		call("purchase", productId);
		final Intent started = shadowOf(activity).getNextStartedActivity();
		// setup runs create, start and resume on the activity the purchase asked for.
		Robolectric.buildActivity(DummyActivity.class, started).setup();
	}

	/** Whether the receipt server got a request holding that text, within 10 s. */
	private boolean requested(String text) throws Exception {
		// The sleep sits in the loop's update, so it runs only after a pass that found no match.
		for (int i = 0; i < 500; i++, Thread.sleep(20)) {
			for (String request : receipts.getRequests()) {
				if (request.contains(text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void initializeCompletesAndRefusesASecondRunMeanwhile() throws Exception {
		initialize();
		// The second initialize, made while the first is still running, is refused with 116, and
		// that refusal arrives before the first one's completion.
		initialize();
		waitForEvents(2);
		assertEquals("CODE_INITIALIZE LEVEL_ERROR 116 ", event(0));
		assertEquals("CODE_INITIALIZE LEVEL_COMPLETE 0 ", event(1));
		// The unconsumed-receipt query carries hsk, the version and the viewer id as dsc_id.
		assertTrue(requested("get_unconsumed_receipts {hsk=hsk1, ver=0.0.90, dsc_id=viewer1"));
	}

	@Test
	public void purchaseUnpaidEndsCancelledAndLogsTheError() throws Exception {
		initialize();
		waitForEvents(1);
		purchase("gem");
		waitForEvents(2);
		// IabHelper is unpaid unless setPaid is called, so the purchase ends in error 100, and the
		// error is logged to the server with resultCode=100 and type=1.
		assertEquals("CODE_PURCHASE LEVEL_ERROR 100 ", event(1));
		assertTrue(requested("purchase_error_log"));
		assertTrue(requested("resultCode=100, type=1"));
	}

	@Test
	public void purchasePaidIsVerifiedConsumedAndPriced() throws Exception {
		IabHelper.setPaid(true);
		receipts.setPrice("gem", "120");
		initialize();
		waitForEvents(1);
		purchase("gem");
		waitForEvents(2);
		// The price reported is the one the receipt server was given for gem, and it arrives after
		// the receipt is sent and the consume is reported.
		assertEquals("CODE_PURCHASE LEVEL_COMPLETE 0 120", event(1));
		assertTrue(requested("receive_receipt"));
		assertTrue(requested("send_consumed_receipt"));
	}

	@Test
	public void purchaseOfAnOwnedItemAsksToReboot() throws Exception {
		call("setErrorMessageInitialize", "Restart the game.");
		initialize();
		waitForEvents(1);
		IabHelper.setOwned("{\"orderId\":\"o1\",\"productId\":\"gem\"}");
		purchase("gem");
		shadowOf(Looper.getMainLooper()).idle();
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog text is the message set through setErrorMessageInitialize, followed by the
		// line with error code 105 and a closing note.
		assertEquals("Restart the game.\nエラーコード：105\n※お問い合わせの際は、エラーコードをお伝えください。",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Pressing the positive button leads to the second event, LEVEL_REBOOT with code 100.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForEvents(2);
		assertEquals("CODE_PURCHASE LEVEL_REBOOT 100 ", event(1));
	}

	/** Initializes with the store owning one purchase and the server holding another receipt. */
	private void recover(String owned, String held) throws Exception {
		IabHelper.setOwned(owned);
		receipts.hold(held, "sig");
		initialize();
	}

	private static String base64(String text) {
		// NO_WRAP keeps the encoding on one line, so it can be matched inside the logged request
		// text.
		return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
	}

	@Test
	public void initializeRecoversAnOwnedItemAndAServerReceipt() throws Exception {
		final String owned = "{\"orderId\":\"o1\",\"productId\":\"gem\"}";
		final String held = "{\"orderId\":\"o2\",\"productId\":\"gold\"}";
		recover(owned, held);
		waitForEvents(2);
		// The store no longer owns what the server held, so its consume is refused (106).
		assertEquals("CODE_INITIALIZE LEVEL_ERROR 106 ", event(0));
		// Completion comes once, when both are done.
		assertEquals("CODE_INITIALIZE LEVEL_COMPLETE 0 ", event(1));
		// The owned purchase goes out with an empty signature and the held receipt with "sig",
		// each as Base64 of its JSON.
		assertTrue(requested("send_consumed_receipt {hsk=hsk1, ver=0.0.90, dsc_id=viewer1, device=Android, android_version=90, viewerID=viewer1, signature=, signedData=" + base64(owned)));
		assertTrue(requested("receive_receipt {hsk=hsk1, ver=0.0.90, dsc_id=viewer1, device=Android, android_version=90, viewerID=viewer1, signature=sig, signedData=" + base64(held)));
	}

	@Test
	public void initializeRefusesAReceiptOfAnotherProduct() throws Exception {
		// Both share order o1 but name different products, so the receipt is refused with 118 and
		// only that one event comes.
		recover("{\"orderId\":\"o1\",\"productId\":\"gem\"}", "{\"orderId\":\"o1\",\"productId\":\"gold\"}");
		waitForEvents(1);
		assertEquals("CODE_INITIALIZE LEVEL_ERROR 118 ", event(0));
	}

	@Test
	public void initializeRefusesAReceiptWithABadStatus() throws Exception {
		// purchaseState 1 makes the held receipt fail with 117, which is also logged with type=0.
		receipts.hold("{\"orderId\":\"o3\",\"productId\":\"gem\",\"purchaseState\":1}", "sig");
		initialize();
		waitForEvents(1);
		assertEquals("CODE_INITIALIZE LEVEL_ERROR 117 ", event(0));
		assertTrue(requested("resultCode=117, type=0"));
	}

	@Test
	public void encodeAndSetErrorMessage() throws Exception {
		// encode must give the same text as Encrypter.getEncodedKey for the same key and salt.
		assertEquals(Encrypter.getEncodedKey("public-key", "salt"), call("encode", "public-key", "salt").getAsString());
		call("setErrorMessage", "Network error.");
		assertEquals("Network error.", Config.getErrorMessage());
	}

	@Test
	public void checkManifestReportsOnlyWhatIsMissing() throws Exception {
		// The default manifest has everything, and waitForEvents(3) later asserts exactly three
		// events, so this first call must add none.
		call("checkManifest");
		context.dispose();
		// A manifest with no receivers and no meta-data lacks every one asked for.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).receivers = null;
		// getActivities lists DummyActivity, which is declared, and x.Missing, which isn't, so
		// only the latter is reported.
		context = newContext(new InAppBillingContext() {
			@Override
			protected String[] getActivities() {
				return new String[] {"jp.lanroren.inappbilling.DummyActivity", "x.Missing"};
			}

			@Override
			protected String[] getReceivers() {
				return new String[] {"x.Receiver"};
			}

			@Override
			protected String[] getMetaDatas() {
				return new String[] {"x.meta"};
			}
		});
		call("checkManifest");
		// Events come in the order activities, receivers, meta-data, and each missing name ends in
		// an escaped newline.
		waitForEvents(3);
		assertEquals("CODE_MANIFEST {\"level\":\"LEVEL_ERROR\",\"message\":\"x.Missing\\n\"}", events.get(0));
		assertEquals("CODE_MANIFEST {\"level\":\"LEVEL_ERROR\",\"message\":\"x.Receiver\\n\"}", events.get(1));
		assertEquals("CODE_MANIFEST {\"level\":\"LEVEL_ERROR\",\"message\":\"x.meta\\n\"}", events.get(2));
	}
}
