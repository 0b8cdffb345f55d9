/*
 * Lists the chat server endpoints, pairing each key used to look up its URL with the Volley HTTP
 * method to call it with.
 */
package jp.co.pelberix.szchat;

import com.android.volley.Request;

public enum Api {

    /** チャットの取得 */
    GET_MESSAGES("get_messages",Request.Method.POST),
    /** チャットの投稿 */
    POST_MESSAGE("post_message",Request.Method.POST),
    /** チャットの削除 */
    DELETE_MESSAGE("delete_message",Request.Method.POST),
    /** 挨拶状態の取得 */
    GREETING("greeting",Request.Method.GET),
    /** 挨拶の実行 */
    GREETING_EXEC("greeting_exec",Request.Method.POST),
    /**
     * This semicolon ends the constant list so fields and the constructor can follow.
     */
    ;

    private final String apiUrlKey;
    private final int    method;

    Api(final String apiUrlKey,final int method){
        this.apiUrlKey = apiUrlKey;
        this.method    = method;
    }

    /**
     * APIのURLを設定するキー
     * @return キー
     */
    public String getApiUrlKey(){
        return apiUrlKey;
    }

    /**
     * Returns a Volley Request.Method value; the constants here use only GET and POST.
     */
    public int getMethod(){
        return method;
    }

}
