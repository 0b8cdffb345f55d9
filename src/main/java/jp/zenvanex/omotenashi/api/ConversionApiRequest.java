/*
 * Reports an install. sendConversion returns early when the install-id manager's getStatus is
 * true. Otherwise it fills the static map with device model, brand, OS name and release, Android
 * ID and app viewer id. It then sends a POST whose URL carries the viewer id and whose body
 * carries the auth pair plus the map. A successful reply's INSTALL_ID is written through the
 * manager and writeStatus is called. Retry is turned off for this request.
 */
package jp.zenvanex.omotenashi.api;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.zenvanex.omotenashi.common.CommonQueryStringBuilder;
import jp.zenvanex.omotenashi.id.InstallIdManger;
import jp.zenvanex.omotenashi.id.SharedPreferencesInstallIdManager;
import jp.zenvanex.omotenashi.util.OmoteLog;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversionApiRequest extends AbstractApiRequest {

  private static final String ENDPOINT = "/Install";
  private String appViewerId;
  static Map<String, String> map;
  public final static String CONV_PARAM_APP_VIEWER_ID = "APP_VIEWER_ID";
  public final static String CONV_PARAM_DEVICE_MODEL = "DEVICE_MODEL";
  public final static String CONV_PARAM_CARRIER = "CARRIER";
  public final static String CONV_PARAM_OS = "OS";
  public final static String CONV_PARAM_OS_VERSION = "OS_VERSION";
  public final static String CONV_PARAM_ANDROID_ID = "ANDROID_ID";
  private InstallIdManger iim;

  public static void sendConversion(Context context, String appViewerId) {

    // A separate manager from the one the request builds in its constructor; both come from the
    // same context.
    InstallIdManger iim = new SharedPreferencesInstallIdManager(context);
    if (iim.getStatus()) {
      return;
    }

    ConversionApiRequest request = new ConversionApiRequest(context);

    //URLパラメータの構築
    map = new ConcurrentHashMap<String, String>();
    // DEVICE_MODEL gets Build.DEVICE and CARRIER gets Build.BRAND.
    map.put(CONV_PARAM_DEVICE_MODEL, Build.DEVICE);
    map.put(CONV_PARAM_CARRIER, Build.BRAND);
    map.put(CONV_PARAM_OS, "Android");
    map.put(CONV_PARAM_OS_VERSION, Build.VERSION.RELEASE);
    // Android固有ID
    String androidId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    // ConcurrentHashMap rejects null values, so a missing Android ID or viewer id is sent as an
    // empty string.
    map.put(CONV_PARAM_ANDROID_ID, (androidId != null) ? androidId : "");
    map.put(CONV_PARAM_APP_VIEWER_ID, (appViewerId != null) ? appViewerId : "");
    // Kept on the instance because buildRequest also puts it in the URL query.
    request.appViewerId = (appViewerId != null) ? appViewerId : "";
    request.buildRequest();
    request.doSend();
  }


  private ConversionApiRequest(Context context) {
    super(context);
    this.iim = new SharedPreferencesInstallIdManager(context);
    // doSend passes this false flag to the ApiTask.
    this.retryFlg = false;
  }

  protected void buildRequest() {
    try {
      List<NameValuePair> params;
      params = new ArrayList<NameValuePair>();
      params.add(new BasicNameValuePair(CONV_PARAM_APP_VIEWER_ID, appViewerId));
      // The viewer id reaches the URL through buildFullURI's parameter list, separately from the
      // body.
      request = new HttpPost(CommonQueryStringBuilder.buildFullURI(context, SERVER_URL, ENDPOINT, params));

      // body要素の設定
      params = buildBasicParams();
      Iterator map_ite = map.keySet().iterator();
      String key;
      String value;
      //mapにput済みのkeyを取り出し
      while (map_ite.hasNext()) {
        key = (String) map_ite.next();
        value = map.get(key);
        params.add(new BasicNameValuePair(key, value));
      }

      ((HttpEntityEnclosingRequestBase) request).setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
      //mapを再初期化
      map = new ConcurrentHashMap<String, String>();
    } catch (Exception e) {
      OmoteLog.e("omote_sdk", e.getMessage());
    }
  }

  /**
   * Overrides the base without calling it. The error path still only logs, so a failed send leaves
   * the status unset, and a later sendConversion goes past the early return.
   */
  public void onRequestSuccess(String result) {
    OmoteLog.i("omote_sdk",result);
    try {
      // Expects a JSON object with a string INSTALL_ID; if the reply is not JSON or lacks it,
      // nothing is written and writeStatus is not called.
      JSONObject json = new JSONObject(result);
      String installId = json.getString("INSTALL_ID");
      iim.write(installId);
      // Runs only after the id itself has been written.
      iim.writeStatus();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
