package jp.co.pelberix.szchat.util;

import org.json.JSONObject;

public interface OnGreetingDialogListener {
	/**
	 * Called when a greeting comment is sent: the greeted user's id, the greeting's id, the typed
	 * comment and the greeting's JSON.
	 */
	public void onComment(int outerUserId, int greetingId, String inputText,
			JSONObject greetingJson);
}
