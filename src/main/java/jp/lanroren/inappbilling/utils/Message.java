/*
 * A Message holds a code, a level and a text. send turns the level and text into JSON and
 * dispatches it as an asynchronous status event on a single static FREContext, using the code as
 * the event code. setFREContext must be called before send for anything to reach ActionScript;
 * until then, messages are only logged. Subclasses can override createJsonString to change the
 * payload.
 */
package jp.lanroren.inappbilling.utils;

import com.adobe.fre.FREContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ActionScriptへ送信するメッセージの基底クラス.<br>
 * コードをイベントのcode、createJsonStringの結果をlevelとしてFREContext経由で送信する.
 */
public class Message {

    private static final String TAG = Message.class.getSimpleName();

    /** 送信に使うFREContext */
    private static FREContext sFREContext = null;

    private final String mCode;
    private final String mLevel;
    private final String mMessage;

    public Message(String code, String level, String message) {
        mCode = code;
        mLevel = level;
        mMessage = message;
    }

    public final String getCode() {
        return mCode;
    }

    public final String getLevel() {
        return mLevel;
    }

    public final String getMessage() {
        return mMessage;
    }

    /**
     * levelとmessageのJSON.
     */
    protected String createJsonString() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null level or message is left
            // out of the JSON instead of being written as null.
            json.put("level", getLevel());
            json.put("message", getMessage());
        } catch (JSONException e) {
            // On a JSON error, whatever was put before the failure is still returned.
            Debug.logError(TAG, BillingUtil.buildString("createJsonString ", e.toString()));
        }
        return json.toString();
    }

    public static void setFREContext(FREContext context) {
        Debug.log(TAG, "setFREContext");
        // The field is static, so every Message.send uses the last context set here. Passing null
        // turns sending back into logging only.
        sFREContext = context;
    }

    /**
     * メッセージの送信. FREContextが未設定の場合はログのみ.
     */
    public static void send(Message message) {
        // The JSON is built before the null check because both the error log and the dispatch use
        // it.
        String json = message.createJsonString();
        if (sFREContext == null) {
            Debug.logError(TAG, BillingUtil.buildString("send FREContext=null ", message.getCode(), " ", json));
            return;
        }
        Debug.log(TAG, BillingUtil.buildString("send code=", message.getCode(), " json=", json));
        sFREContext.dispatchStatusEventAsync(message.getCode(), json);
    }
}
