/*
 * A Volley request whose answer is parsed into a JSONObject and passed to the listener. Volley
 * takes the body fields from getParams and the headers from getHeaders. It calls
 * parseNetworkResponse on a worker thread and then deliverResponse with the parsed result. Bad
 * text or bad JSON goes to the error listener as a ParseError.
 */
package jp.co.pelberix.szchat.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIリクエスト. The parameters are sent as a form body (POST), the answer is read as a
 * JSONObject, and every request carries the user agent kept in Config.
 */
public class CustomJsonRequest extends Request<JSONObject> {

    private final Map<String, String> mParams;
    private final Response.Listener<JSONObject> mListener;

    public CustomJsonRequest(int method, String url, Map<String, String> params,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // The map is kept as given, not copied, so changes the caller makes before the request is
        // sent are included.
        mParams = params;
        mListener = listener;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on each call, and it holds only the User-Agent header.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", Config.getUserAgent());
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header. Volley uses ISO-8859-1 when the
            // header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache entry comes from the response's own cache headers.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            // Both failures are reported the same way, as a ParseError to the error listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Runs only for successful parses.
        mListener.onResponse(response);
    }
}
