/*
 * Turns the four DownloadProgressInfo fields into a JSON string, letting JSONException reach the
 * caller, for example when JSONObject rejects a non-finite currentSpeed.
 */
package jp.lanroren.exfiles.manager;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;

import jp.lanroren.exfiles.fre.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public final class JSONUtil
{
	public static final String TAG = JSONUtil.class.getSimpleName();
	private JSONUtil() {}

	public static final String createDownloadProgressInfo( DownloadProgressInfo dpi ) throws JSONException
	{
		Debug.log(TAG, "createDownloadProgressInfo");
		JSONObject jsonObject = new JSONObject();
		jsonObject.put( "overallProgress", dpi.mOverallProgress );
		jsonObject.put( "overalltotal",    dpi.mOverallTotal );
		jsonObject.put( "timeRemaining",   dpi.mTimeRemaining );
		jsonObject.put( "currentSpeed",    dpi.mCurrentSpeed );
		return jsonObject.toString();
	}
}
