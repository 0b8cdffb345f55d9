/*
 * Sets up and drives billing for the extension. The constructor turns on debug logging and stores
 * the FRE context in Message. It also stores the application context and the WebView user-agent
 * string in Config. It creates one IabHelper, shares it between InitializeController and
 * PurchaseController, and registers itself as a listener on both. Messages dispatched by either
 * controller reach onSendMessage and are sent to ActionScript through Message.send.
 */
package jp.lanroren.inappbilling.controller;

import android.webkit.WebSettings;
import android.webkit.WebView;

import billing.googleapi.IabHelper;

import jp.lanroren.inappbilling.AbstractContext;
import jp.lanroren.inappbilling.InAppBillingMessage;
import jp.lanroren.inappbilling.utils.Config;
import jp.lanroren.inappbilling.utils.Debug;
import jp.lanroren.inappbilling.utils.Message;

public class InAppBillingController implements InAppBillingMessage.InAppBillingMessageListener {
	private static final String TAG = InAppBillingController.class.getSimpleName();
	
	private final AbstractContext mContext;
	
	private final InitializeController mInitController;
	
	private final PurchaseController mPurchaseController;
	
	private final IabHelper mIabHelper;
	
	public InAppBillingController(AbstractContext context) {
		mContext = context;
		Debug.setDebugMode(true);
		Message.setFREContext(context);
		Config.setContext(context.getActivity().getApplicationContext());
		// The WebView is created only to read its default user-agent string for Config.
		WebView wv = new WebView(context.getActivity().getApplicationContext());
		WebSettings ws = wv.getSettings();
		Config.setUserAgent(ws.getUserAgentString());
		
		mIabHelper = new IabHelper(context.getActivity());
		
		// 初期化処理用コントローラ作成
		mInitController = new InitializeController(mIabHelper);
		mInitController.addInAppBillingMessageListener(this);
		// 購入処理用コントローラ作成
		mPurchaseController = new PurchaseController(context.getActivity(), mIabHelper);
		mPurchaseController.addInAppBillingMessageListener(this);
	}
	
	public void dispose() {
		if (mInitController != null) {
			mInitController.removeInAppBillingMessageListener(this);
		}
		if (mPurchaseController != null) {
			mPurchaseController.removeInAppBillingMessageListener(this);
			// Only the purchase controller has a dispose method called; the init controller is
			// just detached.
			mPurchaseController.dispose();
		}
	}

	public void initialize(String viewerId, String domainUrl, String hsk) {
		Debug.log(TAG, "initialize");
		// These must be stored before mInitController.initialize(), because AbstractController's
		// server calls read the viewer id from Config.
		Config.setViewerId(viewerId);
		Config.setDomainUrl(domainUrl);
		Config.setHsk(hsk);
		// Sets the FRE context on Message again before initialization starts sending messages.
		Message.setFREContext(getContext());
		mInitController.initialize();
	}
	
	public void purchase(String productID) {
		Debug.log(TAG, "purchase");
		mPurchaseController.requestPurchase(productID);
	}

	
	protected AbstractContext getContext() {
		return mContext;
	}

	@Override
	public void onSendMessage(InAppBillingMessage message) {
		// ActionScriptへ送信
		Message.send(message);
	}
}
