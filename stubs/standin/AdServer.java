// Stand-in for the Omotenashi ad and measurement server (not that server): plain in-memory paths on
// the StandInServer for what the SDK's request classes call. It prints and records each request's
// form fields with the SDK's common headers, gives each device (ANDROID_ID) one install id, answers
// /Ad with ads of the three ad types the SDK names (ICON two, POPUP and BANNER one, any other type
// none) whose image URLs it serves itself as small solid PNGs, and /MeasurementAd with a redirect.
// A first try (RETRY_COUNT=0) that sends DELAY_MS is answered that many milliseconds late, so that a
// request can be made to time out.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdServer implements HttpHandler {

	private static final List<String> HEADERS = Arrays.asList("App-id", "Install-id", "Retry-count", "Event-date");
	private static final List<String> AD_TYPES = Arrays.asList("ICON", "POPUP", "BANNER");

	private final StandInServer mServer;
	private final List<Map<String, String>> mReceived = new ArrayList<Map<String, String>>();
	private final Map<String, String> mInstallIds = new HashMap<String, String>();
	private final Map<Integer, byte[]> mImages = new HashMap<Integer, byte[]>();

	/** Draws each ad's image beforehand, so that serving one is quick. */
	private AdServer(StandInServer server) throws IOException {
		mServer = server;
		for (int type = 0; type < AD_TYPES.size(); type++) {
			for (int n = 1; n <= adCount(type); n++) {
				final int id = (type + 1) * 100 + n;
				mImages.put(id, StandInServer.solidPng(16, Color.HSBtoRGB(id * 0.13f, 0.8f, 0.9f)));
			}
		}
	}

	private static int adCount(int type) {
		return type < 0 ? 0 : type == 0 ? 2 : 1;
	}

	public static AdServer register(StandInServer server) throws IOException {
		final AdServer ads = new AdServer(server);
		for (String path : new String[] { "/Install", "/Session", "/MeasurementLTV", "/MeasurementEvent", "/Ad", "/AdImage/", "/MeasurementAd" }) {
			server.handle(path, ads);
		}
		return ads;
	}

	/** What was sent to that path (form fields, then the common headers), oldest first. */
	public synchronized List<Map<String, String>> received(String path) {
		final List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> request : mReceived) {
			if (request.get("path").equals(path)) {
				list.add(request);
			}
		}
		return list;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		final String path = exchange.getRequestURI().getPath();
		final Map<String, String> request = new LinkedHashMap<String, String>();
		request.put("path", path);
		request.putAll(StandInServer.readParams(exchange));
		for (String name : HEADERS) {
			if (exchange.getRequestHeaders().containsKey(name)) {
				request.put(name, exchange.getRequestHeaders().getFirst(name));
			}
		}
		synchronized (this) {
			mReceived.add(request);
		}
		System.out.println("adserver " + request);
		try {
			if (request.containsKey("DELAY_MS") && "0".equals(request.get("RETRY_COUNT"))) {
				Thread.sleep(Long.parseLong(request.get("DELAY_MS")));
			}
			answer(exchange, path, request);
		} catch (Exception e) {
			StandInServer.respond(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"));
		}
	}

	private void answer(HttpExchange exchange, String path, Map<String, String> request) throws IOException, JSONException {
		if (path.equals("/Install")) {
			final String installId;
			synchronized (this) {
				if (!mInstallIds.containsKey(request.get("ANDROID_ID"))) {
					mInstallIds.put(request.get("ANDROID_ID"), "install-" + (mInstallIds.size() + 1));
				}
				installId = mInstallIds.get(request.get("ANDROID_ID"));
			}
			StandInServer.respondJson(exchange, new JSONObject().put("INSTALL_ID", installId));
		} else if (path.equals("/Ad")) {
			final JSONArray ads = new JSONArray();
			final int type = AD_TYPES.indexOf(request.get("AD_TYPE"));
			for (int n = 1; n <= adCount(type); n++) {
				final int id = (type + 1) * 100 + n;
				ads.put(new JSONObject().put("id", id).put("priority", n)
						.put("image_url", mServer.getUrl() + "/AdImage/" + id + ".png"));
			}
			StandInServer.respondJson(exchange, ads);
		} else if (path.startsWith("/AdImage/")) {
			StandInServer.respond(exchange, 200, "image/png", mImages.get(Integer.parseInt(path.replaceAll("\\D", ""))));
		} else if (path.equals("/MeasurementAd")) {
			StandInServer.respondJson(exchange, new JSONObject().put("redirect", mServer.getUrl() + "/Landing?AD_ID=" + request.get("AD_ID")));
		} else {
			StandInServer.respondJson(exchange, new JSONObject().put("STATUS", "OK"));
		}
	}
}
