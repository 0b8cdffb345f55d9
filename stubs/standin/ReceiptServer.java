// Stand-in for the game's receipt server (not that server): the four paths of inappbilling's
// utils.Api under /android_api/, in memory, on StandInServer. receive_receipt reads the purchase
// from its Base64 signed data and grants each order once: status_code 1 the first time (the
// product is then the order's), 2 for an order granted before (answering the product it was
// granted as), 3 when the purchase state is not purchased; with the product's price where one is
// set. It holds each receipt it grants until send_consumed_receipt reports it, and
// get_unconsumed_receipts lists those (signedData as the JSON itself). It checks no signature, as
// it has no store key. Each request is printed and recorded.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReceiptServer implements HttpHandler {

	private static final String PATH = "/android_api/";

	/** Receipts granted and not yet reported consumed: the signed data's JSON and its signature. */
	private final Map<String, String> mHeld = new LinkedHashMap<String, String>();
	/** The product each order was granted as. */
	private final Map<String, String> mOrders = new HashMap<String, String>();
	private final Map<String, String> mPrices = new HashMap<String, String>();
	private final List<String> mRequests = new ArrayList<String>();

	public ReceiptServer register(StandInServer server) {
		server.handle(PATH, this);
		return this;
	}

	/** The game's price of a product. */
	public synchronized void setPrice(String productId, String price) {
		mPrices.put(productId, price);
	}

	/** A receipt left unconsumed, e.g. by an earlier run: its purchase JSON and signature. */
	public synchronized void hold(String purchaseJson, String signature) {
		mHeld.put(purchaseJson, signature);
	}

	/** Each request so far as "action {params}". */
	public synchronized List<String> getRequests() {
		return new ArrayList<String>(mRequests);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		final String action = exchange.getRequestURI().getPath().substring(PATH.length());
		final Map<String, String> params = StandInServer.readParams(exchange);
		final JSONObject answer = new JSONObject();
		try {
			synchronized (this) {
				mRequests.add(action + " " + params);
				System.out.println("receipt server " + action + " " + params);
				if (action.equals("get_unconsumed_receipts")) {
					final JSONArray receipts = new JSONArray();
					for (Map.Entry<String, String> held : mHeld.entrySet()) {
						receipts.put(new JSONObject().put("signedData", held.getKey()).put("signature", held.getValue()));
					}
					answer.put("receipts", receipts);
				} else if (action.equals("receive_receipt")) {
					receive(decode(params.get("signedData")), params.get("signature"), answer);
				} else if (action.equals("send_consumed_receipt")) {
					mHeld.remove(decode(params.get("signedData")));
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		StandInServer.respondJson(exchange, answer);
	}

	private void receive(String signedData, String signature, JSONObject answer) throws JSONException {
		final JSONObject purchase = new JSONObject(signedData);
		final String orderId = purchase.optString("orderId");
		String productId = mOrders.get(orderId);
		int status = 2;
		if (purchase.optInt("purchaseState") != 0) {
			productId = purchase.optString("productId");
			status = 3;
		} else if (productId == null) {
			productId = purchase.optString("productId");
			mOrders.put(orderId, productId);
			status = 1;
		}
		if (status != 3) {
			mHeld.put(signedData, signature);
		}
		answer.put("product_id", productId).put("status_code", status);
		if (mPrices.containsKey(productId)) {
			answer.put("price", mPrices.get(productId));
		}
	}

	private static String decode(String base64) {
		return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
	}
}
