package jp.co.pelberix.szchat.model;

import java.util.HashMap;

/**
 * One API's URL and the parameters its query carried; ApiManager sends the parameters with every
 * request to that API.
 */
public class ApiInfo {
	private String url;
	/**
	 * Held as given, not copied, and null until setParamMap runs.
	 */
	private HashMap<String, String> paramMap;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public HashMap<String, String> getParamMap() {
		return paramMap;
	}

	public void setParamMap(HashMap<String, String> paramMap) {
		this.paramMap = paramMap;
	}
}
