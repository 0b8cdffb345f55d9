package jp.co.pelberix.szchat.util;

import org.json.JSONObject;

public interface OnGreetingDialogListener {
	/**
	 * Called with the outcome of a greeting comment; param may carry extra JSON data.
	 */
	public void onComment(int result, int commentStatus, String information,
			JSONObject param);
}
