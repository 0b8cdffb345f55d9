/*
 * Exposes the select menu and keyboard hiding to an AIR app as four named native functions.
 * openSelectMenu parses a JSON string into a map and opens the shared menu on the context's
 * activity. It reports the tapped entry back as a status event whose level is that entry in JSON.
 * The other functions forward to close, release and hide keyboard, and every function returns
 * null.
 */
package jp.co.pelberix.szselectmenu.plugins.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.HashMap;
import java.util.Map;

import jp.co.pelberix.szselectmenu.Keyboard;
import jp.co.pelberix.szselectmenu.SZSelectMenu;
import jp.co.pelberix.szselectmenu.SZSelectMenuCallback;
import jp.co.pelberix.szselectmenu.utils.JsonToMapConverter;
import jp.co.pelberix.szselectmenu.utils.SZLog;

import org.json.JSONObject;

public class SZSelectMenuContext extends FREContext {
	
	/**
	 * Holds no resources of its own, so nothing is released here.
	 */
	@Override
	public void dispose() {
		
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		functionMap.put("openSelectMenu", new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] arguments) {
				
				try {
					// With no argument nothing opens and nothing is sent back.
					if (arguments == null || arguments.length < 1) {
						SZLog.d("openSelectMenu() arguments is null or empty.");
						return null;
					}
					
					final JSONObject obj = new JSONObject(arguments[0].getAsString());
					final Map<String, Object> map = JsonToMapConverter.jsonToMap(obj);
					
					final SZSelectMenuCallback callback = new SZSelectMenuCallback() {
				        public void selectCallback(Map<String, Object> obj) {
				        	if (obj != null) {
				        		// A null entry sends no event.
				        		dispatchStatusEventAsync("selectCallback", new JSONObject(obj).toString());
				        	}
				        }
				    };
					
					SZSelectMenu.getInstance().openSZSelectMenu(map, callback, freContext.getActivity());
				}
				catch (Exception e) {
					// A JSON parse failure or any other exception is only logged, and the app gets
					// no error back.
					SZLog.d(e);
				}
		    	return null;
			}
		});
		
		functionMap.put("closeSelectMenu", new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] arguments) {
				SZSelectMenu.getInstance().closeSZSelectMenu();
		    	return null;
			}
		});
		
		functionMap.put("releaseSelectMenu", new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] arguments) {
				SZSelectMenu.getInstance().releaseSZSelectMenu();
		    	return null;
			}
		});
		
		functionMap.put("hideKeyboard", new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] arguments) {
				Keyboard.hideKeyboard(freContext.getActivity());
		    	return null;
			}
		});
		
		return functionMap;
	}

}
