/*
 * Static bridge that lets cocos2d-x native code drive the SDK's requests. setSharedContext must be
 * called first, because every request reads sharedContext. setCocos2dxThreadHandler must come
 * before measurementAd and before ad results can be delivered. Most calls are posted to the
 * Android main thread and run later, in the order they were posted. For example, addParameter
 * followed by sendLtv from one thread puts that parameter into the same LTV send. getInstallId,
 * measurementAd and getFileFullPath run at once on the calling thread.
 */
package jp.zenvanex.omotenashi.cocos2dx;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.zenvanex.omotenashi.api.AdInfo;
import jp.zenvanex.omotenashi.api.AdLinkApiRequest;
import jp.zenvanex.omotenashi.api.ConversionApiRequest;
import jp.zenvanex.omotenashi.api.EventApiRequest;
import jp.zenvanex.omotenashi.api.InstallIdApi;
import jp.zenvanex.omotenashi.api.LtvApiRequest;
import jp.zenvanex.omotenashi.api.MeasurementAdApiRequest;
import jp.zenvanex.omotenashi.api.SessionApiRequest;
import jp.zenvanex.omotenashi.image.ImageFileCacheManager;
import jp.zenvanex.omotenashi.util.OmoteLog;

public class OmotenashiCocos2dx
{
	/**
	 * Supplies the Activity for measurementAd and the thread that runs native ad callbacks; it
	 * stays null until setCocos2dxThreadHandler is called.
	 */
	static Cocos2dxThreadHandler cocosHander;

	public interface Cocos2dxThreadHandler
	{
		Activity getBehindActivity();
		void post(Runnable r);
	}

	static public void setCocos2dxThreadHandler(Cocos2dxThreadHandler handler)
	{
		cocosHander = handler;
	}

	static Context sharedContext;

	// contextを受け取ってjava側の持つ共通contextに保存.
	static public void setSharedContext(Context context) {
		sharedContext = context;
		OmoteLog.init(context);
	}

	static public void sendConversion(final String appViewerId) {
		// Each call builds a Handler on the main Looper, so the request itself runs on the main
		// thread, not on the caller's thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				ConversionApiRequest.sendConversion(sharedContext, appViewerId);
			}
		});
	}

	static public String getInstallId() {
		return InstallIdApi.getInstallId(sharedContext);
	}

	static public void sendSession() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				SessionApiRequest.sendSession(sharedContext);
			}
		});
	}

	static public void sendLtv(final int cvPoint) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				LtvApiRequest.sendLtv(sharedContext, cvPoint);
			}
		});
	}

	static public void addParameter(final String key, final String value) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				LtvApiRequest.addParam(key, value);
			}
		});
	}

	static public void sendEvent(final int send_point,
			final String action, final String label,
			final String order_id, final String order_item,
			final String item_name, final double price,
			final int quantity, final String currency) {

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				EventApiRequest.sendEvent(sharedContext,
						send_point, action, label,
						order_id, order_item, item_name,
						price, quantity, currency);
			}
		});
	}

	static public void showAd(final String name, final String position, final int viewType, final long pointer) {

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				AdLinkApiRequest.AdApiListener listener = new AdLinkApiRequest.AdApiListener() {
					@Override
					public void onRequestSuccess(final AdInfo[] info) {
						// Without a handler the ad info is logged as an error and discarded, and
						// nothing reaches native code.
						if (cocosHander == null) {
							OmoteLog.e("omote_sdk", "Cocos2d-x GL Thread Handler is null!");
						} else {
							// cocos2d-x GLスレッド内で実行
							cocosHander.post(new Runnable() {
								@Override
								public void run() {
									// pointer is handed back unchanged from the showAd call that
									// started this request.
									nativeAdApiCallback(info, pointer);
								}
							});
						}
					}
				};
				AdLinkApiRequest.showAd(sharedContext, name, position, viewType, listener);
			}
		});
	}

	// C++に送り返す関数
	// API呼び出しがC++から呼ばれているため必ずcocosHander.post()して、C++のスレッドで動かく必要がある
	// このクラス内にあるAdApiListener.onRequestSuccessコールバック経由で呼ばれる
	public native static void nativeAdApiCallback(AdInfo[] info, long pointer);

	static public void measurementAd(int adId)
	{
		// This needs cocosHander to be set first; if it is not, the call throws
		// NullPointerException.
		MeasurementAdApiRequest.sendMeasurementAd(cocosHander.getBehindActivity(), adId);
	}
	
	static public String getFileFullPath(String fileName)
	{
		String fullPath = ImageFileCacheManager.getFileFullPath(sharedContext, fileName);
		OmoteLog.i("omote_sdk", "java path = " + fullPath);
		return fullPath;
	}
}
