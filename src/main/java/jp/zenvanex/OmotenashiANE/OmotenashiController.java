/*
 * Turns calls from the AIR context into tracking and ad API requests. Each public method posts its
 * work to the main thread and returns at once, so requests run later in post order and their
 * results never come back to the caller. showAd is the only one with a reply. It sends the context
 * a SUCCESS message with a JSON array of ads, each pointing at a cached image path, or a FAILED
 * message with the reason. setDebugMode switches this controller's logging and the API library's
 * logging together.
 */
package jp.zenvanex.OmotenashiANE;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import jp.zenvanex.OmotenashiANE.fre.AbstractContext;
import jp.zenvanex.OmotenashiANE.fre.AbstractController;
import jp.zenvanex.omotenashi.api.AdInfo;
import jp.zenvanex.omotenashi.api.AdLinkApiRequest;
import jp.zenvanex.omotenashi.api.ConversionApiRequest;
import jp.zenvanex.omotenashi.api.EventApiRequest;
import jp.zenvanex.omotenashi.api.LtvApiRequest;
import jp.zenvanex.omotenashi.api.MeasurementAdApiRequest;
import jp.zenvanex.omotenashi.api.SessionApiRequest;
import jp.zenvanex.omotenashi.image.ImageFileCacheManager;
import jp.zenvanex.omotenashi.util.OmoteLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class OmotenashiController extends AbstractController {
	public static final String TAG = "OmotenashiController";
	/**
	 * Message codes sent through the context for showAd results. The second argument carries the
	 * payload or the error text.
	 */
	public static final String SUCCESS = "REQUEST_AD_RESOUSES_SUCCESS";
	public static final String FAILED = "REQUEST_AD_RESOUSES_FAILED";
	
	
	public OmotenashiController(final AbstractContext context) {
		super(context);
	}
	
	
	/** コンバージョンの情報送信 */
	public void sendConversion(final String appViewerId) {
		// Runs before the post, so logging is set up on the calling thread ahead of the conversion
		// request. Only sendConversion does this.
		OmoteLog.init(getContext().getActivity());
		Handler mainHandler = new Handler(Looper.getMainLooper());
		// Posting to the main looper means the request runs on the main thread even if this method
		// was called from another thread.
		mainHandler.post(new Runnable() {
            @Override
            public void run() {
                log(TAG + " sendConversion");
                ConversionApiRequest.sendConversion(getContext().getActivity(), appViewerId);
            }
        });
	}
	
	
	/** セッションの情報送信 */
	public void sendSession() {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
            @Override
            public void run() {
                log(TAG + " sendSession");
                SessionApiRequest.sendSession(getContext().getActivity());
            }
        });
	}
	
	
	/** LTVイベントの情報送信 */
	public void sendLtv(final int cvPoint, final Map<String, String> param) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
				// Collects a log line while copying params. With cvPoint 3 and {"a":"1"}, it logs
				// "OmotenashiController sendLtv cvPoint:3 a:1 ".
				final StringBuilder sb = new StringBuilder();
				sb.append(TAG).append(" sendLtv");
				sb.append(" cvPoint:").append(cvPoint).append(" ");
				for(final Map.Entry<String, String> entry : param.entrySet()){
					// Each pair is handed to LtvApiRequest through a static call ahead of sendLtv,
					// in map iteration order.
					LtvApiRequest.addParam(entry.getKey(), entry.getValue());
					sb.append(entry.getKey()).append(":").append(entry.getValue()).append(" ");
				}
				log(sb.toString());
				LtvApiRequest.sendLtv(
					getContext().getActivity(), cvPoint);
            }
        });
    }
	
	
	/** イベントの情報送信 */
	public void sendEvent(final int eventId, final String action, final String label, final String order_id,
			final String sku, final String item_name, final double price, final int quantity,
			final String currency) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                log(TAG + " sendEvent");
                EventApiRequest.sendEvent(
        			getContext().getActivity(), 
        			eventId, action, label, order_id, sku, item_name, 
        			price, quantity, currency);
            }
        });
	}
	
	
	/** 広告の情報を取得 */
	public void showAd(final String type, final int showId) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                log(TAG + " showAd type:" + type + " showId:" + showId);
                AdLinkApiRequest.showAd(getContext().getActivity(), type, "", showId, 
                    new AdLinkApiRequest.AdApiListener() {
                        @Override
                        public void onRequestSuccess(AdInfo[] info) {
                        	log(TAG + " onRequestSuccess");
                            // A null or empty result is reported as FAILED with "info error"
                            // rather than as an empty array.
                            if (null == info || info.length == 0) {
                                getContext().sendMessage(FAILED, "info error");
                                return;
                            }

                            try {
                                JSONArray ary = new JSONArray();
                                for(int i = 0; i < info.length; i++) {
                                    AdInfo ad = info[i];
                                    // The ad's URL is turned into a local file path from the image
                                    // cache, and PATH carries that path, not the URL.
                                    String fullPath = ImageFileCacheManager.getFileFullPath(getContext().getActivity(), ad.URL);
                                    JSONObject obj = new JSONObject();
                                    obj.put("ID", ad.ID);
                                    obj.put("PATH", fullPath);
                                    obj.put("TYPE", ad.TYPE);
                                    obj.put("PRIORITY", ad.PRIORITY);
                                    ary.put(obj);
                                }
                                log(ary.toString());
                                getContext().sendMessage(SUCCESS, ary.toString());
                            } catch (Exception e) {
                                // A failure while building JSON or resolving a path sends FAILED
                                // with the exception text, and no partial array is sent.
                                getContext().sendMessage(FAILED, e.toString());
                            }
                        }
                    });
            }
        });
	}
	
	
	/** 効果測定広告のCVの情報送信 */
	public void sendMeasurementAd(final int adId) {
		
		Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                log(TAG + " sendMeasurementAd adId:" + adId);
                MeasurementAdApiRequest.sendMeasurementAd(getContext().getActivity(),adId);
            }
        });
	}
	
	
	/**
	 * デバッグ用です。
	 * trueにするとdebug用のログが出力されます
	 * @param isDebug
	 */
	@Override
	public void setDebugMode(final boolean isDebug) {
		// Keeps the base class flag and the library's static log flag in step.
		super.setDebugMode(isDebug);
		OmoteLog.sDebugFlg = isDebug;
	}
}
