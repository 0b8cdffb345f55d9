/*
 * Immutable description of one ad image parsed from a JSON array reply. Each entry carries its
 * server id, image URL, priority and the caller-supplied type. HASH is derived from the URL by
 * Hash.string2MD5 once, at construction.
 */
package jp.zenvanex.omotenashi.api;

import jp.zenvanex.omotenashi.util.Hash;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdInfo {
  
  public final int ID;
  public final int PRIORITY;
  public final String URL;
  public final String HASH;
  public final String TYPE;

  public AdInfo(int id, String url, String type, int priority) {
    this.ID = id;
    this.URL = url;
    this.HASH = Hash.string2MD5(url);
    this.TYPE = type;
    this.PRIORITY = priority;
  }

  /**
   * Each element must be an object with integer id and priority and a string image_url. Any
   * missing key or non-object element makes the whole parse return null rather than a partial
   * array. An empty array gives an empty result.
   */
  public static AdInfo[] buidFromJsonString(String content,String type){
    JSONArray jar = null;
    try {
      jar = new JSONArray(content);
      AdInfo[] ret_array = new AdInfo[jar.length()];
      for(int i = 0; i < jar.length(); i++){
        int id = ((JSONObject)jar.get(i)).getInt("id");
        String url = ((JSONObject)jar.get(i)).getString("image_url");
        int priority = ((JSONObject)jar.get(i)).getInt("priority");
        ret_array[i] = new AdInfo(id, url,type,priority);
      }
      return ret_array;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public String toString(){
    return "ID = "+this.ID+", URL = "+this.URL+"HASH = "+this.HASH + ", TYPE = " + this.TYPE + ", PRIORITY = " + this.PRIORITY;
  }

  public String getHash() {
    return this.HASH;
  }
}
