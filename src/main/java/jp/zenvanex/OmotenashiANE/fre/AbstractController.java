/*
 * Holds the owning context and a debug flag; log writes to logcat under Consts.TAG only while the
 * flag is set, and the getter and setter report through log.
 */
package jp.zenvanex.OmotenashiANE.fre;

import android.util.Log;

public abstract class AbstractController {
	private final AbstractContext context;
	private boolean isDebugMode = false;

	public AbstractController(AbstractContext context) {
		this.context = context;
		// Runs while the flag is still false, so this call's own log line is never written.
		this.setDebugMode(isDebugMode);
	}
	protected AbstractContext getContext() {
		return context;
	}
	//デバッグモードセット
	public void setDebugMode(boolean value){
		isDebugMode = value;
		log("setDebugMode value:" + value);
	}
	//デバッグモードゲット
	public boolean getDebugMode(){
		log("getDebugMode value:" + isDebugMode);
		return isDebugMode;
	}
	//デバッグログ 出力先 logcat
	public void log(String msg){
		if(isDebugMode){
			Log.d(Consts.TAG, msg);
		}
	}
}
