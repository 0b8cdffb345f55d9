/*
 * Builds the native-extension context that ActionScript talks to. initialize() creates the single
 * InAppBillingController, and getFunctionsMap() exposes five named functions. Each function reads
 * string arguments from its FREObject array and passes them to the controller, to Encrypter or to
 * Config. Exceptions are caught and logged rather than thrown, so a failed call returns null to
 * ActionScript. The permission and activity arrays are handed to the base class, and null is
 * returned for services, receivers and metadata. dispose() releases the controller.
 */
package jp.lanroren.inappbilling;

import billing.googleapi.Encrypter;

import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.HashMap;
import java.util.Map;

import jp.lanroren.exfiles.fre.AbstractFunction;
import jp.lanroren.inappbilling.controller.InAppBillingController;
import jp.lanroren.inappbilling.utils.BillingUtil;
import jp.lanroren.inappbilling.utils.Config;
import jp.lanroren.inappbilling.utils.Debug;

/**
 * InAppBillingExtension用のFREContext.<br>
 * Extension機能提供に必要となるコントローラやFREFunctionの生成などを行なう.
 */
public class InAppBillingContext extends AbstractContext {

	private static final String TAG = InAppBillingContext.class.getSimpleName();

	protected InAppBillingController getController() {
		return mController;
	}
	
	/**
	 * Stays null until initialize() runs, so a function called before then hits a
	 * NullPointerException in getController() use, which its catch logs.
	 */
	private InAppBillingController mController;

	
	@Override
	protected InAppBillingController initialize() {
		// The controller constructor reads this context's activity, so getActivity() must already
		// be usable at this point.
		mController = new InAppBillingController(this);
		return mController;
	}

	@Override
	public void dispose() {
		// The guard covers dispose arriving before initialize ever ran.
		if (mController != null) {
			mController.dispose();
		}
	}

	@Override
	protected String[] getPermissions() {
		return new String[] {
				"android.permission.INTERNET",
				"android.permission.GET_ACCOUNTS",
				"android.permission.WAKE_LOCK",
				"android.permission.ACCESS_WIFI_STATE",
				"android.permission.CHANGE_WIFI_STATE",
				"com.android.vending.BILLING",
		};
	}

	@Override
	protected String[] getActivities() {
		return new String[] {
			"jp.lanroren.inappbilling.DummyActivity",
		};
	}

    @Override
    protected String[] getServices() {
            // Null rather than an empty array means no services are declared; the receivers and
            // metadata methods below do the same.
            return null;
    }

    @Override
    protected String[] getReceivers() {
            return null;
    }

    @Override
    protected String[] getMetaDatas() {
        return null;
    }
	
	/**
	 * These values are the names ActionScript uses to call the functions, so renaming one breaks
	 * every caller.
	 */
	private static final String INITIALIZE = "initialize";

	private static final String PURCHASE = "purchase";

	private static final String MACADDRESS = "macaddress";
	
	private static final String ENCODE = "encode";

	private static final String ERRMSG = "setErrorMessage";

	private static final String ERRMSG_INITIALIZE = "setErrorMessageInitialize";
	
	@Override
	protected Map<String, FREFunction> getFunctionsMap() 
	{
		Map<String, FREFunction> functionsMap = new HashMap<String, FREFunction>();

		// Captured because inside the anonymous FREFunction classes, this refers to the function
		// and not to the context.
		final InAppBillingContext context = this;
		
		functionsMap.put(INITIALIZE, new AbstractFunction(INITIALIZE, 3)
		{
			protected FREObject call(FREObject[] prm)
			{
				Debug.log(TAG, "call "+ INITIALIZE);
				try {
					// The argument order must match InAppBillingController.initialize(viewerId,
					// domainUrl, hsk).
					context.getController().initialize(prm[0].getAsString(), prm[1].getAsString(), prm[2].getAsString());
				} catch (Exception e) {
					Debug.logError(TAG, BillingUtil.buildString(INITIALIZE, " ", e.toString()));
				}
				// Returns null because results come back later as messages through the
				// controller's listener, not as this return value.
				return null;
			}
		});
		
		functionsMap.put(PURCHASE, new AbstractFunction(PURCHASE, 1)
		{
			protected FREObject call(FREObject[] prm)
			{
				Debug.log(TAG, BillingUtil.buildString("call ", PURCHASE));
				try {
					context.getController().purchase(prm[0].getAsString());
				} catch (Exception e) {
					Debug.logError(TAG, BillingUtil.buildString(PURCHASE, " ", e.toString()));
				}
				return null;
			}
		});
		
		functionsMap.put(ENCODE, new AbstractFunction(ENCODE, 2)
		{
			protected FREObject call(FREObject[] prm)
			{
				Debug.log(TAG, BillingUtil.buildString("call ", ENCODE));
				try {
					// Returns the encoded string to ActionScript; if anything throws, the catch
					// logs it and the method falls through to return null.
					String value = Encrypter.getEncodedKey(prm[0].getAsString(), prm[1].getAsString());
					return FREObject.newObject(value);
				} catch (Exception e) {
					Debug.logError(TAG, BillingUtil.buildString(ENCODE, " ", e.toString()));
				}
				return null;
			}
		});
		
		functionsMap.put(ERRMSG, new AbstractFunction(ERRMSG, 1)
		{
			protected FREObject call(FREObject[] prm)
			{
				try {
					// Only stores the text in Config, which keeps it for later error reporting.
					Config.setErrorMessage(prm[0].getAsString());
				} catch (Exception e) {
					Debug.logError(TAG, BillingUtil.buildString(ERRMSG, " ", e.toString()));
				}
				return null;
			}
		});
		
		functionsMap.put(ERRMSG_INITIALIZE, new AbstractFunction(ERRMSG_INITIALIZE, 1)
		{
			protected FREObject call(FREObject[] prm)
			{
				try {
					Config.setErrorMessageInitialize(prm[0].getAsString());
				} catch (Exception e) {
					Debug.logError(TAG, BillingUtil.buildString(ERRMSG_INITIALIZE, " ", e.toString()));
				}
				return null;
			}
		});
		
		return functionsMap;
	}
}
