/*
 * Sends one in-app measurement event. sendEvent stores all nine fields as strings in the request's
 * own map, turning null text fields into empty strings. buildRequest then posts them as a form
 * body after the auth pair to the event endpoint. The map here is an instance field rather than a
 * static one, so concurrent events never share parameters.
 */
package jp.zenvanex.omotenashi.api;

import android.content.Context;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.zenvanex.omotenashi.common.CommonQueryStringBuilder;
import jp.zenvanex.omotenashi.util.OmoteLog;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class EventApiRequest extends AbstractApiRequest {
  private static final String ENDPOINT = "/MeasurementEvent";

  //アプリ内イベントIDパラメータ
  public static final String EVENT_PARAM_EVENT_ID = "EVENT_ID";
  //動作内容
  public static final String EVENT_PARAM_ACTION = "ACTION";
  //ラベル
  public static final String EVENT_PARAM_LABEL = "LABEL";
  //注文ID
  public static final String EVENT_PARAM_ORDER_ID = "ORDER_ID";
  //商品ID
  public static final String EVENT_PARAM_SKU = "SKU";
  //商品名
  public static final String EVENT_PARAM_ITEM_NAME = "ITEM_NAME";
  //商品価格
  public static final String EVENT_PARAM_PRICE = "PRICE";
  //商品数
  public static final String EVENT_PARAM_QUANTITY = "QUANTITY";
  //通貨
  public static final String EVENT_PARAM_CURRENCY = "CURRENCY";

  private Map<String, String> map;

  public static void sendEvent(Context context, int eventId, String action, String label, String order_id, String sku, String item_name, double price, int quantity, String currency) {
    EventApiRequest request = new EventApiRequest(context);
    request.map = new ConcurrentHashMap<String, String>();

    // Numbers go through String.valueOf; e.g. price 1.5 gives "1.5", price 100 gives "100.0" and
    // quantity 2 gives "2".
    putOption(request.map, EVENT_PARAM_EVENT_ID, String.valueOf(eventId));
    putOption(request.map, EVENT_PARAM_ACTION, action);
    putOption(request.map, EVENT_PARAM_LABEL, label);
    putOption(request.map, EVENT_PARAM_ORDER_ID, order_id);
    putOption(request.map, EVENT_PARAM_SKU, sku);
    putOption(request.map, EVENT_PARAM_ITEM_NAME, item_name);
    putOption(request.map, EVENT_PARAM_PRICE, String.valueOf(price));
    putOption(request.map, EVENT_PARAM_QUANTITY, String.valueOf(quantity));
    putOption(request.map, EVENT_PARAM_CURRENCY, currency);
    request.buildRequest();
    request.doSend();
  }
  /**
   * ConcurrentHashMap rejects null values, so null arguments become empty strings and all nine
   * keys are always present in the body.
   */
  private static void putOption(Map<String, String> map, String key, String object){
    if(object == null)
    {
      map.put(key, "");
    }else
    {
      map.put(key, object);
    }
  }
  private EventApiRequest(Context context) {
    super(context);
  }

  /**
   * Nothing is added to the URL query; the map is left unchanged after building because each
   * request owns its own map.
   */
  protected void buildRequest() {
    try {

      request = new HttpPost(
          CommonQueryStringBuilder.buildFullURI(context, SERVER_URL, ENDPOINT));
      // body要素の設定
      List<NameValuePair> params = buildBasicParams();
      // After the auth pair, the pairs follow the map's iteration order, not the order of the
      // putOption calls.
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

    } catch (Exception e) {
      // Failures are only logged; if the HttpPost was never created, doSend sees a null request
      // and skips sending.
      OmoteLog.e("omote_sdk", e.getMessage());
    }
  }
}
