/*
 * Exposes the expansion-file controller to ActionScript as named native functions and lists the
 * manifest entries the extension needs. The base context calls initialize() first, which builds
 * the controller kept in _controller, and only then calls getFunc(); every function registered
 * there forwards into that controller. Each function passes through AbstractFunction's
 * argument-count check before its body runs. The initialize, copy and path-getter bodies catch
 * exceptions and log them, while download, onStart and onStop let them reach the runtime. The
 * permission, service and receiver lists are compared against the installed package when the base
 * class's checkManifest runs.
 */
package jp.lanroren.exfiles;

import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.HashMap;
import java.util.Map;

import jp.lanroren.exfiles.fre.AbstractContext;
import jp.lanroren.exfiles.fre.AbstractController;
import jp.lanroren.exfiles.fre.AbstractFunction;
import jp.lanroren.exfiles.fre.Debug;

public class APKExpansionFilesContext extends AbstractContext {

	public static final String		TAG						= APKExpansionFilesContext.class.getSimpleName();

	//--------------------------------------------------------------------------
	//
	// Constant
	//
	//--------------------------------------------------------------------------
	private static final String		INITIALIZE				= "initialize";
	private static final String		DOWNLOAD				= "download";
	private static final String		COPY					= "copy";
	private static final String		ONSTART					= "onStart";
	private static final String		ONSTOP					= "onStop";
	private static final String		GET_MAIN_FILE_PATH		= "getMainFilePath";
	private static final String		GET_PATCH_FILE_PATH		= "getPatchFilePath";

	//--------------------------------------------------------------------------
	//
	// Private Variables
	//
	//--------------------------------------------------------------------------
	private APKExpansionFilesController	_controller;

	//--------------------------------------------------------------------------
	//
	// Override Functions >> FREContext
	//
	//--------------------------------------------------------------------------
	protected AbstractController initialize() {
		Debug.log(TAG, "Constructor");
		// Replaces any earlier controller; the returned instance is what the base class tests for
		// null.
		_controller = new APKExpansionFilesController(this);
		return _controller;
	}

	/**
	 * Compared by checkManifest against the package's requested permissions, and any that are
	 * missing are reported as a CODE_MANIFEST error.
	 */
	protected String[] getPermissions() {
		// 必要なパーミッションを列挙してください
		String[] permissions = new String[] {
				"android.permission.INTERNET",
				"android.permission.WAKE_LOCK",
				"android.permission.ACCESS_NETWORK_STATE",
				"android.permission.ACCESS_WIFI_STATE",
				"android.permission.WRITE_EXTERNAL_STORAGE",
				// APKExpansionFiles
				"com.android.vending.CHECK_LICENSE" };
		return permissions;
	}

	protected String[] getActivities() {
		// 必要なアクティビティーを列挙してください
		String[] activities = null;
		return activities;
	}

	protected String[] getServices() {
		// 必要なサービスを列挙してください
		String[] services = new String[] {
				"jp.lanroren.exfiles.APKExpansionFilesService" };
		return services;
	}

	protected String[] getReceivers() {
		// 必要なレシーバーを列挙してください
		String[] receivers = new String[] {
				"jp.lanroren.exfiles.APKExpansionFilesReceiver" };
		return receivers;
	}

	protected String[] getMetaDatas() {
		// 必要なメタデータを列挙してください
		String[] metadatas = null;
		return metadatas;
	}

	protected Map<String, FREFunction> getFunc() {
		Debug.log(TAG, "getFunc");
		// ファンクションを作成してresultに登録してください
		Map<String, FREFunction> result = new HashMap<String, FREFunction>();

		// Takes five arguments in order: public key, main version, main size, patch version and
		// patch size. The sizes arrive as strings and go through Long.decode, which accepts more
		// than plain decimal: "0x400" gives 1024, and "012" is read as octal and gives 10.
		result.put(INITIALIZE, new AbstractFunction(INITIALIZE, 5) {
			@Override
			protected FREObject call(FREObject[] prm) {
				Debug.log(TAG, "call " + INITIALIZE);

				try {
					_controller.initialize(
							prm[0].getAsString(),
							prm[1].getAsInt(), Long.decode(prm[2].getAsString()),
							prm[3].getAsInt(), Long.decode(prm[4].getAsString()));
				} catch (Exception e) {
					Debug.logError(TAG, "call " + INITIALIZE + " " + e.toString());
				}
				return null;
			}
		});

		result.put(DOWNLOAD, new AbstractFunction(DOWNLOAD, 0) {
			@Override
			protected FREObject call(FREObject[] prm) {
				Debug.log(TAG, "call " + DOWNLOAD);

				_controller.download();
				return null;
			}
		});

		// Declared length 3 means the argument array needs three slots even when there is no
		// password; a null third object becomes a null password.
		result.put(COPY, new AbstractFunction(COPY, 3) {
			@Override
			protected FREObject call(FREObject[] prm) {
				try {
					_controller.copy(
							prm[0].getAsInt(),
							prm[1].getAsString(),
							(prm[2] != null) ? prm[2].getAsString() : null);
				} catch (Exception e) {
					Debug.logError(TAG, "call " + COPY + " " + e.toString());
				}
				return null;
			}
		});

		// This function and onStop only forward to the download manager. ActionScript has to call
		// them from its own start and stop handling, because nothing in this context hooks the
		// activity lifecycle.
		result.put(ONSTART, new AbstractFunction(ONSTART, 0) {
			protected FREObject call(FREObject[] prm) {
				Debug.log(TAG, "call " + ONSTART);
				_controller.onStart();
				return null;
			}
		});

		result.put(ONSTOP, new AbstractFunction(ONSTART, 0) {
			protected FREObject call(FREObject[] prm) {
				Debug.log(TAG, "call " + ONSTOP);
				_controller.onStop();
				return null;
			}
		});

		// Returns the expected main-file path, or an empty string when no main file was
		// configured; it returns null if building the FREObject throws.
		result.put(GET_MAIN_FILE_PATH, new AbstractFunction(GET_MAIN_FILE_PATH, 0) {
			@Override
			protected FREObject call(FREObject[] prm) {
				Debug.log(TAG, "call " + GET_MAIN_FILE_PATH);
				FREObject result = null;
				try {
					result = FREObject.newObject(_controller.getMainFilePath());
				} catch (Exception e) {
					Debug.logError(TAG, "call " + GET_MAIN_FILE_PATH + " " + e.toString());
				}
				return result;
			}
		});

		// Same as the main-file path, but for the patch slot.
		result.put(GET_PATCH_FILE_PATH, new AbstractFunction(GET_PATCH_FILE_PATH, 0) {
			@Override
			protected FREObject call(FREObject[] prm) {
				Debug.log(TAG, "call " + GET_PATCH_FILE_PATH);
				FREObject result = null;
				try {
					result = FREObject.newObject(_controller.getPatchFilePath());
				} catch (Exception e) {
					Debug.logError(TAG, "call " + GET_PATCH_FILE_PATH + " " + e.toString());
				}
				return result;
			}
		});

		return result;
	}

	//--------------------------------------------------------------------------
	//
	// Functions
	//
	//--------------------------------------------------------------------------
	protected APKExpansionFilesController getController() {
		// Stays null until initialize() has been called by getFunctions().
		Debug.log(TAG, "getController");

		return _controller;
	}
}
