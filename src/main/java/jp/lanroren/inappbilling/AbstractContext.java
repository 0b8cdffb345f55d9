/*
 * Base FRE context that builds the billing controller through the subclass's initialize() the
 * first time getFunctions is called, then returns the subclass's function map with a checkManifest
 * function added to it. When ActionScript calls checkManifest, ManifestManager is asked, one
 * PackageManager category at a time, which of the subclass's listed permissions, activities,
 * services, receivers and meta-data entries are missing. For each category with gaps, the context
 * logs an error and sends a CODE_MANIFEST error Message. Subclasses supply the controller, the
 * function map and the five lists.
 */
package jp.lanroren.inappbilling;

import android.content.pm.PackageManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.Map;

import jp.lanroren.exfiles.fre.AbstractFunction;
import jp.lanroren.inappbilling.controller.InAppBillingController;
import jp.lanroren.inappbilling.utils.BillingUtil;
import jp.lanroren.inappbilling.utils.Consts;
import jp.lanroren.inappbilling.utils.Debug;
import jp.lanroren.inappbilling.utils.ManifestManager;
import jp.lanroren.inappbilling.utils.Message;

/**
 * Base class for the FRE context. Subclasses supply the controller, the functions and the
 * manifest entries to check; this class adds the checkManifest function.
 */
public abstract class AbstractContext extends FREContext {

	private static final String TAG = AbstractContext.class.getSimpleName();

	private static final String CHECK_MANIFEST = "checkManifest";

	abstract protected Map<String, FREFunction> getFunctionsMap();

	/**
	 * Builds the controller; the host has given the context its activity by then.
	 */
	abstract protected InAppBillingController initialize();

	abstract protected String[] getPermissions();

	abstract protected String[] getActivities();

	abstract protected String[] getServices();

	abstract protected String[] getReceivers();

	abstract protected String[] getMetaDatas();

	@Override
	public Map<String, FREFunction> getFunctions() {
		// コントローラーを生成(初期化する)
		if (initialize() == null) {
			// A null controller is only logged. getFunctions carries on and returns the function
			// map all the same.
			Debug.logError(TAG, "getFunctions create controller error");
		}

		// The subclass's map is written to directly, so getFunctionsMap must return a mutable map.
		// Any entry it already holds under checkManifest is replaced.
		final Map<String, FREFunction> result = getFunctionsMap();
		result.put(CHECK_MANIFEST, new AbstractFunction(CHECK_MANIFEST, 0) {
			// The caller always gets null back. Its findings arrive only as status events sent
			// through Message.send.
			protected FREObject call(FREObject[] prm) {
				AbstractContext.this.checkManifest();
				return null;
			}
		});
		return result;
	}

	/**
	 * マニフェスト情報のチェック. 欠けているものごとにCODE_MANIFESTのエラーを送信する.
	 */
	private void checkManifest() {
		// The context's activity must already be set when ActionScript calls this, because the
		// ManifestManager instance is looked up from its application context.
		final ManifestManager manager = ManifestManager.getInstance(getActivity().getApplicationContext());
		// Each category is checked separately in this order, so one call can send up to five error
		// messages.
		checkManifest(manager, getPermissions(), PackageManager.GET_PERMISSIONS);
		checkManifest(manager, getActivities(), PackageManager.GET_ACTIVITIES);
		checkManifest(manager, getServices(), PackageManager.GET_SERVICES);
		checkManifest(manager, getReceivers(), PackageManager.GET_RECEIVERS);
		checkManifest(manager, getMetaDatas(), PackageManager.GET_META_DATA);
	}

	private void checkManifest(ManifestManager manager, String[] targets, int checkNo) {
		final String[] missing = manager.checkManifest(targets, checkNo);
		// A null or empty result means nothing is missing for this category, and nothing is logged
		// or sent.
		if (missing != null && missing.length > 0) {
			// The log shows only the PackageManager flag value, while the names of the missing
			// entries go into the message text.
			Debug.logError(TAG, BillingUtil.buildString("checkManifest ", checkNo));
			Message.send(new Message(Consts.CODE_MANIFEST, Consts.LEVEL_ERROR, ManifestManager.toString(missing)));
		}
	}
}
