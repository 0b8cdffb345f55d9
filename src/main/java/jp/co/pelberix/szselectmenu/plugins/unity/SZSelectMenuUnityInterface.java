/*
 * Lets a Unity game open and close the shared select menu. The chosen entry is sent back as JSON
 * through UnitySendMessage to the named game object and method.
 */
package jp.co.pelberix.szselectmenu.plugins.unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import jp.co.pelberix.szselectmenu.SZSelectMenu;
import jp.co.pelberix.szselectmenu.SZSelectMenuCallback;
import jp.co.pelberix.szselectmenu.utils.JsonToMapConverter;
import jp.co.pelberix.szselectmenu.utils.SZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SZSelectMenuUnityInterface {
	
	/**
	 * セレクトメニューを開き、選択結果をUnityへ送る
	 */
	public void openSelectMenu(final Activity ac, final String jsonString, final String callbackGameObjectName, final String callback) {
		
		// Stays empty when the JSON fails to parse, so the menu then logs and shows nothing.
		Map<String, Object> obj = new HashMap<String, Object>();
		
		try {
			obj = JsonToMapConverter.jsonToMap(new JSONObject(jsonString));
		}
		catch (JSONException e) {
			SZLog.d(e);
		}
		
		final SZSelectMenuCallback menuCallback = new SZSelectMenuCallback() {
	        public void selectCallback(Map<String, Object> obj) {
	        	
	        	// A null entry is only logged, and the game gets no message.
	        	if (obj == null) {
	        		SZLog.d("There was an error while trying to get the openSelectMenu(). Please contact the admin.");
	        	} else {
	        		UnityPlayer.UnitySendMessage(callbackGameObjectName, callback, new JSONObject(obj).toString());
	        	}
	       	
	        }
	    };
		
	    SZSelectMenu.getInstance().openSZSelectMenu(obj, menuCallback, ac);
	}
	
	/**
	 * Dismisses on the main thread and keeps the shared instance.
	 */
	public void closeSelectMenu() {
		SZSelectMenu.getInstance().closeSZSelectMenu();
	}
	
}
