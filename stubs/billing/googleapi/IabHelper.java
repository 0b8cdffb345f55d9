// Stand-in for the store's in-app billing library (billing.googleapi, not that library): there is
// no store here. It answers unpaid: setup succeeds, nothing is owned, and a purchase flow ends as
// the user cancelling it. Only a test's own call (setOwned, setPaid) makes it report an owned item
// or a paid purchase. Its answers come later on the main thread, as the store's would.
package billing.googleapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private static final int RESULT_OK = 0;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;
	private static final int USER_CANCELLED = -1005;

	/** What the account owns and has not consumed, by product id. */
	private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();

	/** Whether the user pays in a purchase flow; only a test sets it. */
	private static boolean sPaid = false;

	private static int sOrders = 0;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public IabHelper(Context context) {
	}

	/** For tests only: whether the user pays in the purchase flows that follow. */
	public static synchronized void setPaid(boolean paid) {
		sPaid = paid;
	}

	/** For tests only: the account owns these purchases (each a purchase's JSON) and no others. */
	public static synchronized void setOwned(String... purchaseJsons) throws JSONException {
		sOwned.clear();
		for (String json : purchaseJsons) {
			final Purchase purchase = new Purchase("inapp", json, "");
			sOwned.put(purchase.getSku(), purchase);
		}
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(RESULT_OK));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory;
		synchronized (IabHelper.class) {
			inventory = new Inventory(sOwned);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(RESULT_OK), inventory);
			}
		});
	}

	/**
	 * An owned item is refused; else, unless a test set the user paying, the flow ends cancelled.
	 * A paid purchase is a new order that the account then owns; it has no signature, as there is
	 * no store key to sign it with.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
		int response = USER_CANCELLED;
		Purchase purchase = null;
		synchronized (IabHelper.class) {
			if (sOwned.containsKey(sku)) {
				response = RESULT_ITEM_ALREADY_OWNED;
			} else if (sPaid) {
				try {
					purchase = new Purchase("inapp", new JSONObject().put("orderId", "order." + (++sOrders))
							.put("productId", sku).put("purchaseState", 0).toString(), "");
					sOwned.put(sku, purchase);
					response = RESULT_OK;
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		final IabResult result = new IabResult(response);
		final Purchase info = purchase;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(result, info);
			}
		});
	}

	/** The stand-in's purchase flow answers without an activity result, so none is its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Consumes an owned item; one the account does not own is refused. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final boolean owned;
		synchronized (IabHelper.class) {
			owned = sOwned.remove(purchase.getSku()) != null;
		}
		final IabResult result = new IabResult(owned ? RESULT_OK : RESULT_ITEM_NOT_OWNED);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}
}
