/*
 * Exposes five named native functions to an Adobe AIR caller, and each one forwards its arguments
 * to a single shared SZChatManager. getFunctions sets the application context, fetches the manager
 * once and builds the name-to-function map whose closures all capture it. initBBSChat parses a
 * JSON parameter string and passes it on with the activity. The two open functions parse frame and
 * stamp JSON, and they turn an API URL JSON string into a map of ApiInfo through createApiInfoMap
 * and parseUrl. Errors are printed, and every function returns null to the caller.
 */
package jp.co.pelberix.mellavia.bbschat;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.HashMap;
import java.util.Map;

import jp.co.pelberix.szchat.Api;
import jp.co.pelberix.szchat.SZChatManager;
import jp.co.pelberix.szchat.model.ApiInfo;
import jp.co.pelberix.szchat.util.Config;
import jp.co.pelberix.szchat.util.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSChatContext extends FREContext {

    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        // SZChatManager's static fields read resources through Config's context on first use.
        Config.setContext(getActivity().getApplicationContext());
        // Fetched once here, so all five functions below act on this same instance.
        final SZChatManager szChatManager = SZChatManager.getInstance();
        functionMap.put("initBBSChat", new FREFunction() {
           @Override
           public FREObject call(FREContext freContext, FREObject[] arguments) {
               // One catch covers a missing argument, a failed conversion and invalid JSON alike;
               // init is then skipped and the caller still gets null.
               try {
                   String paramsStr = arguments[0].getAsString();
                   JSONObject paramsJson = new JSONObject(paramsStr);
                   szChatManager.init(paramsJson, BBSChatContext.this.getActivity());
               } catch (Exception e) {
                   e.printStackTrace();
               }
               return null;
           }
        });
        functionMap.put("openBBSChat", new FREFunction() {
            @Override
            public FREObject call(FREContext freContext, FREObject[] arguments) {
                try {
                    String frameStr = arguments[0].getAsString();
                    String stampsStr = arguments[1].getAsString();
                    String apiUrlStr = arguments[2].getAsString();
                    int layoutType = arguments[3].getAsInt();
                    boolean canDelete = arguments[4].getAsBool();
                    // These stay null when parsing fails, and open still runs with them; a bad
                    // frame string also leaves stamps null because parsing stops at the first
                    // failure.
                    JSONObject frameJson = null;
                    JSONArray stampsJson = null;
                    try {
                        frameJson = new JSONObject(frameStr);
                        stampsJson = new JSONArray(stampsStr);
                    } catch (Exception e) {
                        e.printStackTrace();   
                    }
                    
                    // createApiInfoMap returns null when apiUrlStr is not a JSON object, and that
                    // null is passed on to open.
                    szChatManager.open(frameJson, stampsJson, createApiInfoMap(apiUrlStr), layoutType, canDelete, getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
        functionMap.put("openGreeting", new FREFunction() {
            @Override
            public FREObject call(FREContext freContext, FREObject[] arguments) {
                try {
                    String frameStr = arguments[0].getAsString();
                    String apiUrlStr = arguments[1].getAsString();
                    JSONObject frameJson = null;
                    try {
                        frameJson = new JSONObject(frameStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    // As in openBBSChat, a bad frame string gives a null frame, and bad API JSON
                    // gives a null map.
                    szChatManager.openGreeting(frameJson, createApiInfoMap(apiUrlStr), getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
        functionMap.put("closeBBSChat", new FREFunction() {
            @Override
            public FREObject call(FREContext freContext, FREObject[] arguments) {
                // No arguments are read; this acts only on the shared manager.
                szChatManager.close();
                return null;
            }
        });
        functionMap.put("releaseBBSChat", new FREFunction() {
            @Override
            public FREObject call(FREContext freContext, FREObject[] arguments) {
                szChatManager.release();
                return null;
            }
        });
        return functionMap;
    }

    /**
     * Builds a map keyed by each Api constant's name, holding the URL parsed from the JSON entry
     * under that constant's getApiUrlKey. A missing key is logged and left out of the map.
     * Unparseable JSON returns null rather than an empty map.
     */
    private Map<String, ApiInfo> createApiInfoMap(String apiUrlParam) {
        Map<String, ApiInfo> apiInfoMap = new HashMap<String, ApiInfo>();
        JSONObject apiJson = null;
        try {
            apiJson = new JSONObject(apiUrlParam);
        } catch (JSONException e) {
            Debug.log(e.getMessage());
            return null;
        }
        for (Api api : Api.values()) {
            String origUrl = null;
            try {
                origUrl = apiJson.getString(api.getApiUrlKey());
            } catch (JSONException e) {
                Debug.log(e.getMessage());
            }
            if (origUrl != null) {
                ApiInfo apiInfo = parseUrl(origUrl);
                apiInfoMap.put(api.name(), apiInfo);
            }
        }
        return apiInfoMap;
    }

    private ApiInfo parseUrl(String origUrl) {
        // A URL with no query is kept whole, with no parameters.
        String url = origUrl;
        HashMap<String, String> paramMap = new HashMap<String, String>();
        if (origUrl.contains("?")) {
            String[] splitUrls = origUrl.split("\\?");
            url = splitUrls[0];
            // A URL ending in "?" has no parameters.
            String[] paramsStr = splitUrls.length > 1 ? splitUrls[1].split("\\&") : new String[0];
            for (String s : paramsStr) {
                // A pair with no "=" gets an empty value. A repeated key keeps the last value.
                String[] keyValues = s.split("=");
                paramMap.put(keyValues[0], keyValues.length > 1 ? keyValues[1] : "");
            }
        }
        ApiInfo apiInfo = new ApiInfo();
        apiInfo.setUrl(url);
        apiInfo.setParamMap(paramMap);
        return apiInfo;
    }

    /**
     * Holds nothing of its own to free; the manager is released only through the releaseBBSChat
     * function.
     */
    @Override
    public void dispose() {

    }

}
