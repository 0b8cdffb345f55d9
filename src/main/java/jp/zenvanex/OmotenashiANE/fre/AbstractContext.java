/*
 * Bridges an AIR native extension context to an Android controller. When the runtime asks for the
 * function table, getFunctions stores the activity, gets the controller from the subclass's
 * initialize, and takes the subclass's function map. It then adds setDebugMode, getDebugMode and
 * log entries that forward to that controller. The finished map is kept so callFunctoin can
 * dispatch by name, and sendMessage logs and then raises an asynchronous status event.
 * getFunctions must run before callFunctoin, sendMessage or getActivity, because controller,
 * mapFunction and activity stay unset until then.
 */
package jp.zenvanex.OmotenashiANE.fre;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.Map;

public abstract class AbstractContext extends FREContext {
	private Activity activity = null;
	private Map<String, FREFunction> mapFunction;
	private AbstractController controller;
	
	@Override public void dispose() {}
	
	protected abstract Map<String, FREFunction> getFunc();
	protected abstract AbstractController initialize();
	
	@Override
	public Map<String, FREFunction> getFunctions() {
		// Stored before initialize runs, so a controller built there can already reach the
		// activity through this class's getActivity.
		activity = super.getActivity();
		//初期化
		controller = initialize();
		//ファンクション
		Map<String, FREFunction> map = getFunc();

		// ファンクション オブジェクト
		map.put("setDebugMode", new AbstractFunction("setDebugMode",1){
			@Override protected FREObject call(FREObject[] params){
				FREObject frobj = null;
				try{
					// A conversion failure is only logged through the controller, and the AIR side
					// gets null back.
					controller.setDebugMode(params[0].getAsBool());
				}catch(Exception e){controller.log(e.toString());}
				return frobj;
			}
		});
		map.put("getDebugMode", new AbstractFunction("getDebugMode",0){
			@Override protected FREObject call(FREObject[] params){
				FREObject frobj = null;
				try{
					frobj = FREObject.newObject(controller.getDebugMode());
				}catch(Exception e){controller.log(e.toString());}
				return frobj;
			}
		});
		map.put("log", new AbstractFunction("log",1){
			@Override protected FREObject call(FREObject[] params){
				FREObject frobj = null;
				try{
					controller.log(params[0].getAsString());
				}catch(Exception e){controller.log(e.toString());}
				return frobj;
			}
		});
		mapFunction = map;
		return map;
	}

	//指定した文字列をキーとするfunctionを実行する
	protected FREObject callFunctoin(String name,FREObject[] param){
		FREObject frobj = null;
		if(mapFunction.containsKey(name)){
			// Goes through the FREFunction entry point, so for AbstractFunction entries the
			// argument-count check still applies; an unknown name is only logged and yields null.
			frobj = mapFunction.get(name).call(this, param);
		}else{ controller.log("callFunctoin name=" + name);}
		return frobj;
	}

	protected boolean isNativeTestMode(){ return false;}

	public void sendMessage(String level , String code){
		controller.log("sendMessage level=" + level + " code=" + code);
		dispatchStatusEventAsync(level, code);
	}
	@Override public Activity getActivity(){return activity;}
}
