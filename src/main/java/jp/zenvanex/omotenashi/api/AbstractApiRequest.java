/*
 * Base for the SDK's HTTP calls. The constructor loads the default config and sets the static
 * server URL. A subclass's buildRequest then fills request, and doSend hands it to an ApiTask with
 * this object as the response callback. buildBasicParams starts a body list with the fixed auth
 * pair. The callbacks here only log, so subclasses override onRequestSuccess to act on replies.
 */
package jp.zenvanex.omotenashi.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.zenvanex.omotenashi.common.ApiTask;
import jp.zenvanex.omotenashi.conf.Config;
import jp.zenvanex.omotenashi.conf.ConfigManager;
import jp.zenvanex.omotenashi.util.OmoteLog;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

public abstract class AbstractApiRequest implements ApiTask.ResponseCallback {
  protected Config config;
  protected Context context;
  protected boolean retryFlg = true;
  protected HttpRequestBase request;
  /**
   * Static, so each new request overwrites it for all instances with the value from the current
   * config.
   */
  protected static String SERVER_URL;
  protected static final String AUTH_KEY = "ID";
  protected static final String AUTH_VALUE = "YOUR_AUTH_VALUE";

  public AbstractApiRequest(Context context) {
    this.context = context;
    this.config = ConfigManager.getDefaultConfig(context);
    SERVER_URL = config.get("OMOTENASHI_SDK_SERVER_URL");
  }
  protected abstract void buildRequest();

  public void doSend() {
    // If buildRequest never created the request, for example because building the URI threw, the
    // send is skipped with an error log.
    if (request == null) {
      OmoteLog.e("omote_sdk","request が null です！"); 
      return ;
    }
    try {
      OmoteLog.i("omote_sdk", "おもてなし通信：" + request.getURI().toString());
      // retryFlg is read at send time, so a subclass must clear it in its constructor or before
      // doSend.
      ApiTask at = new ApiTask(context, retryFlg);
      at.setResponseCallback(this);
      at.execute(new HttpRequestBase[] { request });
    } catch (Exception e) {
      e.printStackTrace();
      OmoteLog.w("omote_sdk", e.getMessage());
    }
  }

  public List<NameValuePair> buildBasicParams() {
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair(AUTH_KEY, AUTH_VALUE));
    return params;
  }

  public void onRequestSuccess(String response) {
    OmoteLog.i("omote_sdk",response);
  }

  public void onRequestError(Exception e) {
    String msg = e.getMessage();
    // Some exceptions carry no message, so toString keeps the log line non-null.
    if (msg == null)
      msg = e.toString();
    OmoteLog.e("omote_sdk",msg);
  }
}
