/*
 * Holds an immutable level and message pair and serializes it as JSON with the keys "level" and
 * "message". The static createMessage overloads wrap a code and a level into that JSON and send it
 * through Message.send, with the code as the message id.
 */
package jp.lanroren.exfiles.manager;

import jp.lanroren.exfiles.fre.Debug;
import jp.lanroren.exfiles.fre.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultCode
{
	public static final String TAG = ResultCode.class.getSimpleName();
	public final String level;
	public final String message;

	/**
	 * The message defaults to an empty string.
	 */
	public ResultCode(String level)
	{
		this( level, "" );
	}

	public ResultCode(String level, String message)
	{
		Debug.log(TAG, "Constructor level="+level+" message="+message);
		this.level   = level;
		this.message = message;
	}

	public String toJSONString()
	{
		Debug.log(TAG, "toJSONString");
		// Returned unchanged, as an empty string, if building the JSON throws.
		String json = "";
		try
		{
			JSONObject jobj = new JSONObject();
			jobj.put("level", level);
			jobj.put("message", message);
			json = jobj.toString();
		}
		catch( JSONException e )
		{
			Debug.logError(TAG, "toJSONString "+e.toString());
		}
		return json;
	}

	public static void createMessage( String code, ResultCode resultlevel )
	{
		Debug.log(TAG, "createMessage");
		// A null ResultCode is logged and no message is sent.
		if( resultlevel != null )
		{
			createMessage( code, resultlevel.level, resultlevel.message );
		}
		else
		{
			Debug.logError(TAG, "createMessage resultlevel=null");
		}
	}

	public static void createMessage( String code, String level )
	{
		Debug.log(TAG, "createMessage code="+code+" level="+level);
		createMessage( code, level, "" );
	}

	public static void createMessage( String code, String level, String message )
	{
		Debug.log(TAG, "createMessage code="+code+" level="+level+" message="+message);
		Message.send( code, new ResultCode( level, message ).toJSONString() );
	}
}
