/*
 * Sends the chat app's server API calls through one shared Volley queue and hands each JSON reply
 * or error to the caller's listeners. Each call looks up its URL and extra parameters in the
 * ApiInfo map by the Api enum name, so the map must be filled before any call. The fixed identity
 * parameters always go in the query string, while call-specific values go to CustomJsonRequest as
 * a separate map. Every request is tagged with its Api name so it can be cancelled by name. A post
 * flag stops message fetches until the post finishes or is cancelled, and an optional loading
 * animation is started and stopped around calls.
 */
package jp.co.pelberix.szchat;

import android.content.Context;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.pelberix.szchat.model.ApiInfo;
import jp.co.pelberix.szchat.util.Config;
import jp.co.pelberix.szchat.util.CustomJsonRequest;
import jp.co.pelberix.szchat.util.LoadingAnimation;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * API管理
 */
public class ApiManager {

	/**
	 * Created once in the constructor. It carries every API request and the image loader's
	 * requests.
	 */
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	/**
	 * The one shared instance, built on the first getInstance call.
	 */
	private static ApiManager sApiManager;
	private static final String DEVICE_NAME = "Android";
	private LoadingAnimation mLoadingAnimation;
	/**
	 * Keyed by Api enum name(). It starts empty and setApiInfo cannot add keys, so setApiInfoMap
	 * must supply every entry a call will look up.
	 */
	private Map<String, ApiInfo> mApiInfoMap = new HashMap<String, ApiInfo>();
	/** 投稿リクエスト中フラグ */
	private boolean isPostRequesting;

	private ApiManager(Context con) {
		mRequestQueue = Volley.newRequestQueue(con);
	}

	/**
	 * Only the first call's Context builds the queue; Contexts passed on later calls are ignored.
	 */
	public static ApiManager getInstance(Context con) {
		if (sApiManager == null) {
			sApiManager = new ApiManager(con);
		}
		return sApiManager;
	}

	/**
	 * メッセージ取得<br>
	 * 投稿リクエスト中は何もしない。
	 * @param lastMessageId 最終発言ID(新着発言取得)
	 * @param pastMessageId 現在保持している最下位過去発言ID(過去発言取得)
	 * @param isLoading 通信中アニメーション起動
	 * @param successListener
	 * @param failureListener
	 */
	public void getMessages(int lastMessageId, int pastMessageId, boolean isLoading,
			final Listener<JSONObject> successListener, final ErrorListener failureListener) {
		// While a post is in flight this returns without queuing anything and without calling
		// either listener.
		if (isPostRequesting) {
			return;
		}
		// The animation starts only when isLoading is true, but both callbacks below stop it
		// either way, even one started by another call.
		if (isLoading && mLoadingAnimation != null) {
			mLoadingAnimation.start();
		}
		ApiInfo info = mApiInfoMap.get(Api.GET_MESSAGES.name());
		String url = info.getUrl();
		// The always-sent parameters go into the query string; the map built below is passed to
		// the request separately.
		url = createGetUrl(url, getAlwaysParam());
		HashMap<String,String> param = new HashMap<String,String>();
		// Ids of zero or less are left out. For example, lastMessageId 120 and pastMessageId 0
		// send only last_message_id=120.
		if (lastMessageId > 0) {
			param.put("last_message_id", String.valueOf(lastMessageId));
		}
		if (pastMessageId > 0) {
			param.put("past_message_id", String.valueOf(pastMessageId));
		}
		HashMap<String,String> urlParamMap = info.getParamMap();
		// ApiInfo entries are put after the caller's values, so a matching key overrides them.
		for (Map.Entry<String, String> entry : urlParamMap.entrySet()) {
			param.put(entry.getKey(), entry.getValue());
		}
		CustomJsonRequest tmpReq = new CustomJsonRequest(Api.GET_MESSAGES.getMethod(), url,
				param, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						if (mLoadingAnimation != null) {
							mLoadingAnimation.stop();
						}
						if (successListener != null) {
							successListener.onResponse(result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mLoadingAnimation != null) {
							mLoadingAnimation.stop();
						}
						if (failureListener != null) {
							failureListener.onErrorResponse(error);
						}
					}
		});
		// The tag lets postMessage and cancelRequest cancel pending fetches by name.
		tmpReq.setTag(Api.GET_MESSAGES.name());
		mRequestQueue.add(tmpReq);
	}

	/**
	 * メッセージ投稿(テキスト)<br>
	 * @param message メッセージ本文
	 * @param successListener
	 * @param failureListener
	 */
	public void postMessage(final String message, final Listener<JSONObject> successListener,
			final ErrorListener failureListener) {
		// Stamp id 0 means stamp_id is not sent, so only the text is posted.
		postMessage(message, 0, successListener, failureListener);
	}

	/**
	 * メッセージ投稿(スタンプ)<br>
	 * @param stampId
	 * @param successListener
	 * @param failureListener
	 */
	public void postMessage(final int stampId, final Listener<JSONObject> successListener,
			final ErrorListener failureListener) {
		// A null message means no message key, so only stamp_id is posted.
		postMessage(null, stampId, successListener, failureListener);
	}

	private void postMessage(final String message, final int stampId,
			final Listener<JSONObject> successListener, final ErrorListener failureListener) {
		if (mLoadingAnimation != null) {
			mLoadingAnimation.start();
		}
		ApiInfo info = mApiInfoMap.get(Api.POST_MESSAGE.name());
		String url = info.getUrl();
		url = createGetUrl(url, getAlwaysParam());

		HashMap<String,String> param = new HashMap<String,String>();
		// The text overload passes stamp 0 and the stamp overload passes null, so each sends at
		// most one of these two keys.
		if (message != null) {
			param.put("message", message);
		}
		if (stampId != 0) {
			param.put("stamp_id", String.valueOf(stampId));
		}
		HashMap<String,String> urlParamMap = info.getParamMap();
		for (Map.Entry<String, String> entry : urlParamMap.entrySet()) {
			param.put(entry.getKey(), entry.getValue());
		}

		CustomJsonRequest tmpReq = new CustomJsonRequest(Api.POST_MESSAGE.getMethod(), url,
				param, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						if (mLoadingAnimation != null) {
							mLoadingAnimation.stop();
						}
						if (successListener != null) {
							successListener.onResponse(result);
						}
						// The flag is cleared only after the caller's listener returns, so a
						// getMessages call made inside that listener is still skipped.
						isPostRequesting = false;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mLoadingAnimation != null) {
							mLoadingAnimation.stop();
						}
						if (failureListener != null) {
							failureListener.onErrorResponse(error);
						}
						isPostRequesting = false;
					}
				});
		tmpReq.setTag(Api.POST_MESSAGE.name());
		// 投稿中はメッセージ取得を止める
		mRequestQueue.cancelAll(Api.GET_MESSAGES.name());
		isPostRequesting = true;
		mRequestQueue.add(tmpReq);
	}

	/**
	 * メッセージ削除<br>
	 * @param messageId 削除するメッセージID<br>
	 * @param successListener
	 * @param failureListener
	 */
	public void deleteMessage(final int messageId, final Listener<JSONObject> successListener,
			final ErrorListener failureListener) {
		if (mLoadingAnimation != null) {
			mLoadingAnimation.start();
		}
		ApiInfo info = mApiInfoMap.get(Api.DELETE_MESSAGE.name());
		String url = info.getUrl();
		url = createGetUrl(url, getAlwaysParam());

		HashMap<String,String> param = new HashMap<String,String>();
		// A messageId of zero or less sends no message_id.
		if (messageId > 0) {
			param.put("message_id", String.valueOf(messageId));
		}
		HashMap<String,String> urlParamMap = info.getParamMap();
		for (Map.Entry<String, String> entry : urlParamMap.entrySet()) {
			param.put(entry.getKey(), entry.getValue());
		}

		CustomJsonRequest tmpReq = new CustomJsonRequest(Api.DELETE_MESSAGE.getMethod(), url,
				param, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						if (mLoadingAnimation != null) {
							mLoadingAnimation.stop();
						}
						if (successListener != null) {
							successListener.onResponse(result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mLoadingAnimation != null) {
							mLoadingAnimation.stop();
						}
						if (failureListener != null) {
							failureListener.onErrorResponse(error);
						}
					}
		});
		tmpReq.setTag(Api.DELETE_MESSAGE.name());
		mRequestQueue.add(tmpReq);
	}

	/**
	 * あいさつ<br>
	 * @param outerUserId
	 * @param successListener
	 * @param failureListener
	 */
	public void greeting(final int outerUserId, final Listener<JSONObject> successListener,
			final ErrorListener failureListener) {
		if (mLoadingAnimation != null) {
			mLoadingAnimation.start();
		}
		ApiInfo info = mApiInfoMap.get(Api.GREETING.name());
		String url = info.getUrl();
		// Unlike the other calls, the user id goes into the query string, and the request gets a
		// null parameter map. The ApiInfo parameter map is not used here.
		ArrayList<NameValuePair> param = getAlwaysParam();
		param.add(new BasicNameValuePair("id", String.valueOf(outerUserId)));

		url = createGetUrl(url, param);

		CustomJsonRequest tmpReq = new CustomJsonRequest(Api.GREETING.getMethod(), url,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						if (mLoadingAnimation != null) {
							mLoadingAnimation.stop();
						}
						if (successListener != null) {
							successListener.onResponse(result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mLoadingAnimation != null) {
							mLoadingAnimation.stop();
						}
						if (failureListener != null) {
							failureListener.onErrorResponse(error);
						}
					}
		});
		tmpReq.setTag(Api.GREETING.name());
		mRequestQueue.add(tmpReq);
	}

	/**
	 * あいさつ実行<br>
	 * @param outerUserId
	 * @param greetingId
	 * @param inputText
	 * @param successListener
	 * @param failureListener
	 */
	public void greetingExec(final int outerUserId, final int greetingId, final String inputText,
			final Listener<JSONObject> successListener, final ErrorListener failureListener) {
		if (mLoadingAnimation != null) {
			mLoadingAnimation.start();
		}
		ApiInfo info = mApiInfoMap.get(Api.GREETING_EXEC.name());
		String url = info.getUrl();
		url = createGetUrl(url, getAlwaysParam());

		HashMap<String,String> param = new HashMap<String,String>();
		// Each value is sent only when it is positive or non-null; ApiInfo entries then override
		// matching keys.
		if (outerUserId > 0) {
			param.put("id", String.valueOf(outerUserId));
		}
		if (greetingId > 0) {
			param.put("greeting_id", String.valueOf(greetingId));
		}
		if (inputText != null) {
			param.put("greeting_text", inputText);
		}
		HashMap<String,String> paramMap = info.getParamMap();
		for (Map.Entry<String, String> entry : paramMap.entrySet()) {
			param.put(entry.getKey(), entry.getValue());
		}

		CustomJsonRequest tmpReq = new CustomJsonRequest(Api.GREETING_EXEC.getMethod(), url,
				param, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						if (mLoadingAnimation != null) {
							mLoadingAnimation.stop();
						}
						if (successListener != null) {
							successListener.onResponse(result);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mLoadingAnimation != null) {
							mLoadingAnimation.stop();
						}
						if (failureListener != null) {
							failureListener.onErrorResponse(error);
						}
					}
		});
		tmpReq.setTag(Api.GREETING_EXEC.name());
		mRequestQueue.add(tmpReq);
	}

	public void setApiInfoMap(Map<String, ApiInfo> apiInfoMap) {
		// The given map is stored as is, so later changes the caller makes to it are seen here.
		mApiInfoMap = apiInfoMap;
	}

	public void setApiInfo(String apiName, ApiInfo apiInfo) {
		// Only replaces an existing entry; an unknown name is ignored.
		if (mApiInfoMap.containsKey(apiName)) {
			mApiInfoMap.put(apiName, apiInfo);
		}
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			// Built lazily on first use and shares the API queue, with an LRU cache of the default
			// size.
			mImageLoader = new ImageLoader(mRequestQueue, new LoaderImageCache(
					LoaderImageCache.getDefaultLruCacheSize()));
		}
		return mImageLoader;
	}

	public void setLoadingAnimation(LoadingAnimation animation) {
		mLoadingAnimation = animation;
	}

	/**
	 * URLに必ず付与するパラメータ(hsk/ver/dscid/device/android_version)取得<br>
	 * @return
	 */
	private ArrayList<NameValuePair> getAlwaysParam() {
		// The fixed order is hsk, ver, dscid, device and android_version; greeting adds id after
		// them.
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("hsk", Config.getHsk()));
		param.add(new BasicNameValuePair("ver", Config.getVersionLabel()));
		param.add(new BasicNameValuePair("dscid", Config.getDscId()));
		param.add(new BasicNameValuePair("device", DEVICE_NAME));
		param.add(new BasicNameValuePair("android_version", Config.getVersionNumber()));
		return param;
	}

	private String createGetUrl(String baseUrl, ArrayList<NameValuePair> paramList) {
		// appendQueryParameter encodes each value and appends it after any query already in the
		// base URL. For example, a base ending in "?a=1" becomes "?a=1&hsk=…&ver=…".
		Uri.Builder b = Uri.parse(baseUrl).buildUpon();
		for (NameValuePair param : paramList) {
			b.appendQueryParameter(param.getName(), param.getValue());
		}
		return b.build().toString();
	}

	public boolean isLoading() {
		// Returns false when no animation has been set.
		return mLoadingAnimation != null ? mLoadingAnimation.isRunning() : false;
	}

	/**
	 * リクエストキャンセル<br>
	 * @param apiName 送信APIのキー(Api列挙のname)
	 */
	public void cancelRequest(String apiName) {
		// Leaves the loading animation running.
		cancelRequest(apiName, false);
	}

	/**
	 * リクエストキャンセル<br>
	 * @param apiName 送信APIのキー(Api列挙のname)
	 */
	public void cancelRequest(String apiName, boolean isStopLoading) {
		if (isStopLoading && mLoadingAnimation != null) {
			mLoadingAnimation.stop();
		}
		// Clears the post flag here because a cancelled post never runs the callbacks that would
		// clear it. Without this, getMessages would stay blocked.
		if (Api.POST_MESSAGE.name().equals(apiName)) {
			isPostRequesting = false;
		}
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(apiName);
		}
	}

	/**
	 * 全リクエストキャンセル
	 */
	public void cancelAllRequest() {
		if (mLoadingAnimation != null) {
			mLoadingAnimation.stop();
		}
		// Cleared for the same reason as in cancelRequest, since a cancelled post's callbacks
		// never run.
		isPostRequesting = false;
		if (mRequestQueue != null) {
			// Cancels by each Api enum tag, so only requests tagged with one of those names are
			// cancelled.
			for (Api api : Api.values()) {
				mRequestQueue.cancelAll(api.name());
			}
		}
	}
}
