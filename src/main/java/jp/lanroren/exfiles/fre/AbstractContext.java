/*
 * Base FRE context that turns a subclass's controller and function table into the map the runtime
 * asks for. getFunctions() resolves the activity, calls the subclass's initialize() and then
 * getFunc(), adds four shared functions, and keeps the finished map for callFunctoin. Subclasses
 * also list the permissions, activities, services, receivers and meta-data they need;
 * checkManifest compares these against the installed package when ActionScript calls it. Messages
 * go back to ActionScript as asynchronous status events.
 */
package jp.lanroren.exfiles.fre;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.Map;

import jp.lanroren.exfiles.manager.ResultCode;

public abstract class AbstractContext extends FREContext {

	public static final String				TAG			= AbstractContext.class.getSimpleName();

	//--------------------------------------------------------------------------
	//
	// Constant
	//
	//--------------------------------------------------------------------------
	private static final String				SET_DEBUG_MODE	= "setDebugMode";
	private static final String				GET_DEBUG_MODE	= "getDebugMode";
	private static final String				LOG				= "log";
	private static final String				CHECK_MANIFEST 	= "checkManifest";

	//--------------------------------------------------------------------------
	//
	// Private Variables
	//
	//--------------------------------------------------------------------------
	private Activity						activity;
	/**
	 * callFunctoin reads this map, so it can only be used after getFunctions has run.
	 */
	private Map<String, FREFunction>		mapFunction;

	//--------------------------------------------------------------------------
	//
	// AbstractContext functions
	//
	//--------------------------------------------------------------------------
	abstract protected Map<String, FREFunction> getFunc();

	//--------------------------------------------------------------------------
	//
	// AbstractContext protected functions
	//
	//--------------------------------------------------------------------------
	abstract protected AbstractController initialize();

	//--------------------------------------------------------------------------
	//
	// AbstractContext permission functions
	//
	//--------------------------------------------------------------------------
	abstract protected String[] getPermissions();
	
	//--------------------------------------------------------------------------
	//
	// AbstractContext manifest functions
	//
	//--------------------------------------------------------------------------
	abstract protected String[] getActivities();
	
	//--------------------------------------------------------------------------
	//
	// AbstractContext manifest functions
	//
	//--------------------------------------------------------------------------
	abstract protected String[] getServices();
	
	//--------------------------------------------------------------------------
	//
	// AbstractContext manifest functions
	//
	//--------------------------------------------------------------------------
	abstract protected String[] getReceivers();
	
	//--------------------------------------------------------------------------
	//
	// AbstractContext manifest functions
	//
	//--------------------------------------------------------------------------
	abstract protected String[] getMetaDatas();

	//--------------------------------------------------------------------------
	//
	// Override Functions >> FREContext
	//
	//--------------------------------------------------------------------------
	/**
	 * コンテキストを破棄されたときの処理を記述します。
	 */
	@Override
	public void dispose() {
	}

	/**
	 * デバッグモードと比較する際に拡張のコードで利用するための関数を設定します。
	 * ファンクションを追加する際は以下のようなコードで記述します。 (getFuncを上書きすること)<br>
	 * result.put("関数名", new AbstractFunction("関数名", -1) { <br>
	 * protected FREObject call(FREObject[] prm) { FREObject result = null;
	 * ネイティブの処理を記述します。(Debug.logError(TAG, e.toString())の形式が良いです) return result; } });
	 */
	@Override
	public Map<String, FREFunction> getFunctions() {
		// In test mode the call dispatches to the most-derived getActivity, so a test subclass
		// supplies its activity by overriding it. Without such an override, the field is only
		// assigned its own current value.
		if (!this.isNativeTestMode()) {
			activity = super.getActivity();
		} else {
			activity = AbstractContext.this.getActivity();
		}

		// コントローラーを生成(初期化する)
		final AbstractController controller = initialize();
		// A null controller is only logged, and function registration still goes ahead.
		if (controller == null) {
			Debug.logError(TAG, "getFunction create controller error");
		}

		// ファンクション登録
		final Map<String, FREFunction> result = getFunc();
		// A null table aborts the setup: the runtime gets null and none of the shared functions
		// are added.
		if (result == null) {
			Debug.logError(TAG, "getFunction getFunc result error");
			return null;
		}
		
		// The shared functions are added after getFunc, so they overwrite any subclass entry with
		// the same name.
		result.put(SET_DEBUG_MODE, new AbstractFunction(SET_DEBUG_MODE, 1) {
			protected FREObject call(FREObject[] prm) {
				Debug.log(TAG, "call " + SET_DEBUG_MODE);
				
				try {
					Debug.setDebugMode(prm[0].getAsBool());
				} catch (Exception e) {
					Debug.logError(TAG, "call " + SET_DEBUG_MODE + " " + e.toString());
				}
				return null;
			}
		});

		result.put(GET_DEBUG_MODE, new AbstractFunction(GET_DEBUG_MODE, 0) {
			protected FREObject call(FREObject[] prm) {
				Debug.log(TAG, "call " + GET_DEBUG_MODE);
				
				FREObject result = null;
				try {
					result = FREObject.newObject(Debug.getDebugMode());
				} catch (Exception e) {
					Debug.logError(TAG, "call " + GET_DEBUG_MODE + " " + e.toString());
				}
				return result;
			}
		});

		result.put(LOG, new AbstractFunction(LOG, 1) {
			protected FREObject call(FREObject[] prm) {
				try {
					Debug.log(TAG, prm[0].getAsString());
				} catch (Exception e) {
					Debug.logError(TAG, e.toString());
				}
				return null;
			}
		});

		result.put(CHECK_MANIFEST, new AbstractFunction(CHECK_MANIFEST, 0) {
			protected FREObject call(FREObject[] prm) {
				AbstractContext.this.checkManifest();
				return null;
			}
		});

		this.mapFunction = result;
		return result;
	}

	/**
	 * コントローラーのカスタム関数を呼び出す
	 * 
	 * @param name 関数名
	 * @param param 引数群
	 * @return ActionScriptに返す値を戻り値にセットする
	 */
	protected FREObject callFunctoin(String name, FREObject[] param) {
		FREObject result = null;
		// An unknown name is only logged and yields null, the same as a function that returns
		// nothing, so callers cannot tell the two apart.
		if (this.mapFunction.containsKey(name)) {
			result = this.mapFunction.get(name).call(this, param);
		} else {
			// 戻り値がない関数もココを通す
			Debug.log(TAG, "callFunctoin name=" + name);
		}
		return result;
	}

	/**
	 * テストモードを上書きすることでActivity取得方法を変更する
	 * @return テストモードの場合はtrue そうでない場合はfalse
	 */
	protected boolean isNativeTestMode() {
		return false;
	}

	/**
	 * ActionScriptにメッセージを返します
	 * @param level メッセージの種類
	 * @param code メッセージの内容
	 */
	public void sendMessage(String level, String code) {
		Debug.log(TAG, "sendMessage level=" + level + " code=" + code);

		// The async form of the FRE call can be used from any thread.
		this.dispatchStatusEventAsync(level, code);
	}

	//--------------------------------------------------------------------------
	//
	// Manifest functions
	//
	//--------------------------------------------------------------------------
	/**
	 * マニフェスト情報のチェック
	 */
	private void checkManifest() {
		// The five categories are checked one after another and independently, so a failure in one
		// does not skip the rest; one call can send up to five CODE_MANIFEST errors. The field
		// activity is used here, so getFunctions must have run first.
		String[] result;

		// 権限チェック
		result = ManifestUtil.checkManifest(activity, getPermissions(), PackageManager.GET_PERMISSIONS);
		if (result != null && result.length > 0) {
			Debug.logError(TAG, "getFuncion permission error");
			ResultCode.createMessage(Consts.CODE_MANIFEST, Consts.LEVEL_ERROR, ManifestUtil.toString(result));
		}

		// アクティビティーチェック
		result = ManifestUtil.checkManifest(activity, getActivities(), PackageManager.GET_ACTIVITIES);
		if (result != null && result.length > 0) {
			Debug.logError(TAG, "getFunction activities error");
			ResultCode.createMessage(Consts.CODE_MANIFEST, Consts.LEVEL_ERROR, ManifestUtil.toString(result));
		}

		// サービスチェック
		result = ManifestUtil.checkManifest(activity, getServices(), PackageManager.GET_SERVICES);
		if (result != null && result.length > 0) {
			Debug.logError(TAG, "getFunction service error");
			ResultCode.createMessage(Consts.CODE_MANIFEST, Consts.LEVEL_ERROR, ManifestUtil.toString(result));
		}

		// レシーバーチェック
		result = ManifestUtil.checkManifest(activity, getReceivers(), PackageManager.GET_RECEIVERS);
		if (result != null && result.length > 0) {
			Debug.logError(TAG, "getFunction receiver error");
			ResultCode.createMessage(Consts.CODE_MANIFEST, Consts.LEVEL_ERROR, ManifestUtil.toString(result));
		}

		// メタデータチェック
		result = ManifestUtil.checkManifest(activity, getMetaDatas(), PackageManager.GET_META_DATA);
		if (result != null && result.length > 0) {
			Debug.logError(TAG, "getFunction meta-data error");
			ResultCode.createMessage(Consts.CODE_MANIFEST, Consts.LEVEL_ERROR, ManifestUtil.toString(result));
		}
	}

	@Override
	public Activity getActivity() {
		return activity;
	}
}
