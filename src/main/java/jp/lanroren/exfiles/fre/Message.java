/*
 * Passes status messages to the AIR side through a stored FREContext, or only writes them to the
 * log when ANE mode is off. Both settings are static and shared by every caller. setFREContext
 * must run before send while ANE mode is on; otherwise the message is logged as an error and
 * dropped.
 */
package jp.lanroren.exfiles.fre;

import com.adobe.fre.FREContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class Message
{
	public static final String TAG = Message.class.getSimpleName();
	private Message() {}

	/** ANEモードの状態 (trueならFREContext経由で送信する) **/
	private static boolean IS_AIR_FOR_NATIVE = true;

	/** FREContext **/
	private static FREContext FRE_CONTEXT = null;

	/**
	 * メッセージの送信
	 * @param id      メッセージID
	 * @param message メッセージ内容
	 **/
	public static final void send( String id, String message )
	{
		// ANE mode starts as true, so messages are dropped until setFREContext supplies a context
		// or setANEMode(false) switches to logging only.
		if( getANEMode() )
		{
			if( null != FRE_CONTEXT )
			{
				// id becomes the status event's code and message its level string, delivered
				// asynchronously on the AIR side.
				FRE_CONTEXT.dispatchStatusEventAsync(id, message);
				Debug.log(TAG, "tag="+id+" msg="+message);
			}
			else
			{
				Debug.logError(TAG, "send FRE_CONTEXT=null");
			}
		}
		else
		{
			Debug.log(TAG, "worring not ane");
			Debug.log(TAG, "tag="+id+" msg="+message);
		}
	}

	/**
	 * ANEモードの設定
	 * @param isAne ANEモードにするかのbool値
	 **/
	public static final void setANEMode( boolean isAne )
	{
		Debug.log(TAG, "setANEMode");
		IS_AIR_FOR_NATIVE = isAne;
	}

	/** ANEモードの取得 **/
	public static final boolean getANEMode()
	{
		Debug.log(TAG, "getANEMode");
		return IS_AIR_FOR_NATIVE;
	}

	/** FREContextの設定 **/
	public static final void setFREContext( FREContext context )
	{
		Debug.log(TAG, "setFREContext");
		FRE_CONTEXT = context;
	}

	/**
	 * If one put throws, the keys added before it are still in the returned string.
	 */
	public static final String createJSONString( int resultCode, int originalCode, String message )
	{
		Debug.log(TAG, "createJSON resultCode="+resultCode+" originalCode="+originalCode+" message="+message);
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put( "resultCode", resultCode );
			jsonObject.put( "originalCode", originalCode );
			jsonObject.put( "message", message );
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			Debug.logError(TAG, "createJSONObject JSONException");
		}
		return jsonObject.toString();
	}
}
