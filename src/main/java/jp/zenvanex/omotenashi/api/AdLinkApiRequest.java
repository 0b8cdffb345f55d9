/*
 * Requests ad images of one type and position and pre-fetches them. showAd fills the static
 * parameter map and builds a form-encoded POST to the ad endpoint, which buildRequest reads before
 * resetting the map to empty. On success a background thread parses the ad list and starts one
 * worker per ad. Each worker checks the file image cache and downloads misses; the thread waits
 * for every worker and then passes the parsed array to the listener.
 */
package jp.zenvanex.omotenashi.api;

import android.content.Context;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.zenvanex.omotenashi.common.CommonQueryStringBuilder;
import jp.zenvanex.omotenashi.image.ImageCacheManager;
import jp.zenvanex.omotenashi.image.ImageDownloader;
import jp.zenvanex.omotenashi.image.ImageFileCacheManager;
import jp.zenvanex.omotenashi.util.OmoteLog;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class AdLinkApiRequest extends AbstractApiRequest {
	private static final String SHOW_ID_KEY = "SHOW_ID";
	private static final String POSITION_KEY = "POSITION";
	private static final String AD_TYPE_KEY = "AD_TYPE";
  private static final String DISPLAY_TYPE_KEY = "DISP_TYPE";
	private static final String SIZETYPE_KEY = "SIZE_TYPE";

	private static final String ENDPOINT = "/Ad";
	//広告タイプ
	public static final String AD_PARAM_TYPE_ICON = "ICON";
	public static final String AD_PARAM_TYPE_POPUP = "POPUP";
	public static final String AD_PARAM_TYPE_BANNER = "BANNER";
	//表示位置
	public static final String AD_PARAM_POSITION_TOP_LEFT = "TOP_LEFT";
	public static final String AD_PARAM_POSITION_TOP_RIGHT = "TOP_RIGHT";
	public static final String AD_PARAM_POSITION_TOP_CENTER = "TOP_CENTER";
	public static final String AD_PARAM_POSITION_BOTTOM_CENTER = "BOTTOM_CENTER";
	public static final String AD_PARAM_POSITION_BOTTOM_LEFT = "BOTTOM_LEFT";
	public static final String AD_PARAM_POSITION_BOTTOM_RIGHT = "BOTTOM_RIGHT";

	private String type;
	private int cnt = 0;
	/**
	 * Static hand-off from showAd to buildRequest, shared by every instance of this class.
	 */
	static Map<String, String> map;
	
	private AdApiListener listner;

	public static void showAd(Context context, String TYPE, String POSITION, int showId, AdApiListener listener) {
		AdLinkApiRequest request = new AdLinkApiRequest(context);
		//URLパラメータの構築
    map = new ConcurrentHashMap<String, String>();
    map.put("AD_TYPE", TYPE);
    map.put("POSITION", POSITION);
    map.put("SHOW_ID", String.valueOf(showId));
    // SIZE_TYPE and DISP_TYPE are fixed to 1 and RETINA; all values go in the body, not the URL.
    map.put("SIZE_TYPE", "1");
    map.put("DISP_TYPE", "RETINA");
    // Kept so the parsed AdInfo entries are tagged with the requested ad type.
    request.type = TYPE;
    request.listner = listener;
		
		request.buildRequest();
		request.doSend();
	}

	private AdLinkApiRequest(Context context) {
		super(context);
	}

	protected void buildRequest() {
		try {
			request = new HttpPost(
					CommonQueryStringBuilder.buildFullURI(context, SERVER_URL, ENDPOINT));
			// body要素の設定
			List<NameValuePair> params = buildBasicParams();
			// Body pairs follow the auth pair in ConcurrentHashMap iteration order, not insertion
			// order.
			Iterator map_ite = map.keySet().iterator();
			String key;
			String value;
			//mapにput済みのkeyを取り出し
			while(map_ite.hasNext()){
				key = (String)map_ite.next();
				value = map.get(key);
				params.add(new BasicNameValuePair(key,value));
			}

			((HttpEntityEnclosingRequestBase) request)
					.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			//mapを再初期化
			map = new ConcurrentHashMap<String, String>();
		} catch (Exception e) {
			OmoteLog.e("omote_sdk", e.getMessage());
		}
	}

	public void onRequestSuccess(final String response) {
		OmoteLog.i("omote_sdk" , response);
		// A null response is ignored, and the listener is not called.
		if (response != null) {
			// Parsing, downloading and waiting run off the callback's thread, because the wait
			// below blocks until every worker finishes.
			new Thread(new Runnable() {
				public void run() {
					// info is null if the response is not a valid JSON array. Then nothing is
					// downloaded and the listener is called with null.
					final AdInfo[] info = AdInfo.buidFromJsonString(response,type);
					// A plain Thread object used only as the lock and wait/notify monitor; it is
					// never started.
					final Thread sync = new Thread();
					// cnt counts the download threads still running. It is raised before each
					// thread starts, under the same lock as the workers' decrement, so the wait
					// below cannot finish early.
					cnt = 0;
					//画像が複数あった場合に順次ダウンロード
					if (info != null) for (final AdInfo i : info) {
						synchronized (sync) {
							cnt++;
						}
						OmoteLog.i("omote_sdk" , i.toString());
						new Thread(new Runnable() {
							public void run() {
								ImageCacheManager icm = ImageFileCacheManager.getInstance(context);
								icm.gc();
								// Holding the cache manager's lock across the existence check and
								// download serialises the workers that share that manager.
								synchronized (icm) {
									if (icm.exsists(i.URL)){
										OmoteLog.d("omote_sdk", "画像キャッシュにヒット："+ i.URL);
									}else{
										new ImageDownloader(context, i).startDownload();
									}
									// The decrement comes after the download call returns, still
									// inside the cache lock.
									synchronized (sync) {
										cnt--;
										sync.notify();
									}
								}
							}
						}).start();
					}
					synchronized (sync) {
						// Looping re-checks after each notify and any spurious wakeup; e.g. with
						// three ads cnt reaches 3, each worker lowers it by one, and the wait ends
						// at 0.
						while ( cnt > 0 ) {
							try {
								sync.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					OmoteLog.d("omote_sdk" , "ダウンロード完了");
					// Receives null when parsing failed; with an empty array it is called without
					// any download.
					if (listner != null) listner.onRequestSuccess(info);
				}
			}).start();
		}
	}
	
	/**
	 * Invoked on the background download thread, not the caller's or UI thread.
	 */
	public interface AdApiListener {
		public void onRequestSuccess(AdInfo[] response);
	}
}
