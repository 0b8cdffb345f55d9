/*
 * Keeps its listeners in a static list shared by every instance, so listeners must be added before
 * the activity starts and are removed only by their owners. Every listener is called for every
 * launch and every result, whatever requestCode the result carries.
 */
package jp.lanroren.inappbilling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import jp.lanroren.inappbilling.utils.BillingUtil;
import jp.lanroren.inappbilling.utils.Debug;

/**
 * 購入処理用の空のアクティビティ.<br>
 * 登録された各OnPurchaseListenerに自身を渡して購入画面を起動させ、その結果を渡して終了する.
 */
public class DummyActivity extends Activity {

	private static final String TAG = DummyActivity.class.getSimpleName();

	/**
	 * Not synchronized. A listener stays referenced here until removeListener is called for it.
	 */
	private static final List<OnPurchaseListener> sListeners = new ArrayList<OnPurchaseListener>();

	public static void addListener(OnPurchaseListener listener) {
		// Duplicates are allowed, so the same listener added twice is called twice.
		sListeners.add(listener);
	}

	public static void removeListener(OnPurchaseListener listener) {
		sListeners.remove(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.log(TAG, "onCreate");
		// Iterates over a copy, so a listener may add or remove listeners while it is being called
		// without causing a ConcurrentModificationException.
		for (OnPurchaseListener listener : new ArrayList<OnPurchaseListener>(sListeners)) {
			listener.launchPurchase(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Debug.log(TAG, BillingUtil.buildString("onActivityResult requestCode: ", requestCode));
		for (OnPurchaseListener listener : new ArrayList<OnPurchaseListener>(sListeners)) {
			listener.handleActivityResult(requestCode, resultCode, data);
		}
		// The activity closes after the first result it receives, after all listeners have seen
		// that result.
		finish();
	}

	/**
	 * 購入画面の起動とその結果を受け取るリスナ.
	 */
	public interface OnPurchaseListener {
		void launchPurchase(Activity activity);

		void handleActivityResult(int requestCode, int resultCode, Intent data);
	}
}
