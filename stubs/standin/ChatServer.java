// Stand-in for the game's chat server (not that server): answers the szchat.Api keys in memory on
// the StandInServer. Paths: /chat/get_messages, /chat/post_message, /chat/delete_message,
// /chat/greeting, /chat/greeting_exec and /chat/icon (a user's icon, one plain colour each).
// The caller is the dscid it sends; each dscid becomes a user. Messages are kept per "room" param.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatServer {

	/** Messages a get_messages answer holds at most. */
	private static final int PAGE_SIZE = 20;

	private final Map<String, List<JSONObject>> mRooms = new HashMap<String, List<JSONObject>>();
	private final Map<String, Integer> mUserIds = new LinkedHashMap<String, Integer>();
	/** Each greeting id handed out, to the user it greets; and the greetings each user has had. */
	private final Map<Integer, Integer> mGreetingTargets = new HashMap<Integer, Integer>();
	private final Map<Integer, Integer> mGreetingCounts = new HashMap<Integer, Integer>();
	private int mLastMessageId;
	private int mLastGreetingId;
	private int mUpdateTime = 5;

	public static ChatServer register(StandInServer server) {
		final ChatServer chat = new ChatServer();
		server.handle("/chat/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				chat.answer(exchange);
			}
		});
		return chat;
	}

	/** The poll interval, in seconds, that get_messages answers. */
	public synchronized void setUpdateTime(int seconds) {
		mUpdateTime = seconds;
	}

	private void answer(HttpExchange exchange) throws IOException {
		final Map<String, String> params = StandInServer.readParams(exchange);
		final String api = exchange.getRequestURI().getPath().substring("/chat/".length());
		try {
			if ("icon".equals(api)) {
				StandInServer.respond(exchange, 200, "image/png", icon(Integer.parseInt(params.get("user_id"))));
				return;
			}
			final JSONObject json;
			synchronized (this) {
				final int caller = userId(params.get("dscid"));
				final String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/chat/icon";
				if ("get_messages".equals(api)) {
					json = getMessages(room(params), caller, base, number(params, "last_message_id"), number(params, "past_message_id"));
				} else if ("post_message".equals(api)) {
					json = new JSONObject().put("message", view(post(room(params), caller, params.get("message"), number(params, "stamp_id")), caller, base));
				} else if ("delete_message".equals(api)) {
					json = new JSONObject().put("deleted", room(params).remove(find(room(params), number(params, "message_id"))));
				} else if ("greeting".equals(api)) {
					json = greeting(caller, number(params, "id"));
				} else if ("greeting_exec".equals(api)) {
					json = greetingExec(room(params), caller, number(params, "id"), number(params, "greeting_id"), params.get("greeting_text"));
				} else {
					StandInServer.respond(exchange, 404, "text/plain", new byte[0]);
					return;
				}
			}
			StandInServer.respondJson(exchange, json);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private int userId(String dscId) {
		if (!mUserIds.containsKey(dscId)) {
			mUserIds.put(dscId, mUserIds.size() + 1);
		}
		return mUserIds.get(dscId);
	}

	private String userName(int userId) {
		for (Map.Entry<String, Integer> entry : mUserIds.entrySet()) {
			if (entry.getValue() == userId) {
				return "user" + entry.getKey();
			}
		}
		return null;
	}

	private List<JSONObject> room(Map<String, String> params) {
		final String name = String.valueOf(params.get("room"));
		if (!mRooms.containsKey(name)) {
			mRooms.put(name, new ArrayList<JSONObject>());
		}
		return mRooms.get(name);
	}

	private static int number(Map<String, String> params, String name) {
		final String value = params.get(name);
		return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
	}

	/** Newest first: those after last_message_id, else those before past_message_id, else the newest. */
	private JSONObject getMessages(List<JSONObject> room, int caller, String base, int lastId, int pastId) throws JSONException {
		final JSONArray messages = new JSONArray();
		for (int i = room.size() - 1; i >= 0 && messages.length() < PAGE_SIZE; i--) {
			final int id = room.get(i).getInt("message_id");
			if ((lastId <= 0 || id > lastId) && (pastId <= 0 || id < pastId)) {
				messages.put(view(room.get(i), caller, base));
			}
		}
		return new JSONObject().put("messages", messages).put("update_time", mUpdateTime);
	}

	private JSONObject post(List<JSONObject> room, int caller, String text, int stampId) throws JSONException {
		final JSONObject message = new JSONObject()
				.put("message_id", ++mLastMessageId)
				.put("user_id", caller)
				.put("user_name", escape(userName(caller)))
				.put("stamp_id", stampId)
				.put("datetime", System.currentTimeMillis() / 1000);
		if (stampId > 0) {
			message.put("stamp_image", "stamp_" + stampId + ".png").put("stamp_text", "stamp " + stampId);
		} else {
			message.put("message", escape(text));
		}
		room.add(message);
		return message;
	}

	/** The message as the caller sees it: is_author and the icon's URL. */
	private static JSONObject view(JSONObject message, int caller, String base) throws JSONException {
		final int userId = message.getInt("user_id");
		return new JSONObject(message.toString())
				.put("is_author", userId == caller)
				.put("icon_url", base + "?user_id=" + userId)
				.put("icon_checksum", String.valueOf(userId));
	}

	private static JSONObject find(List<JSONObject> room, int messageId) throws JSONException {
		for (JSONObject message : room) {
			if (message.getInt("message_id") == messageId) {
				return message;
			}
		}
		return null;
	}

	/** Texts are shown through Html.fromHtml, so they are sent escaped. */
	private static String escape(String text) {
		return text == null ? null : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The user's profile and the points a greeting (and one with a comment) gives both sides. */
	private JSONObject greeting(int caller, int target) throws JSONException {
		mGreetingTargets.put(++mLastGreetingId, target);
		final Integer count = mGreetingCounts.get(target);
		return new JSONObject()
				.put("profile_id", target)
				.put("profile_name", escape(userName(target)))
				.put("greeting_id", mLastGreetingId)
				.put("name", escape(userName(caller)))
				.put("my_point", 10)
				.put("profile_point", 10)
				.put("comment_my_point", 5)
				.put("comment_profile_point", 5)
				.put("greeting_user_count", count == null ? 0 : count);
	}

	/** Records the greeting and posts its text, as the caller's, in the room. */
	private JSONObject greetingExec(List<JSONObject> room, int caller, int target, int greetingId, String text) throws JSONException {
		final Integer greeted = mGreetingTargets.get(greetingId);
		if (greeted == null || greeted != target || userName(target) == null) {
			return new JSONObject().put("error", "greeting").put("msg", "This greeting is not valid.");
		} else if (target == caller) {
			return new JSONObject().put("error", "self").put("msg", "You cannot greet yourself.");
		}
		mGreetingTargets.remove(greetingId);
		final Integer count = mGreetingCounts.get(target);
		mGreetingCounts.put(target, count == null ? 1 : count + 1);
		post(room, caller, text, 0);
		return new JSONObject().put("greeting_user_count", mGreetingCounts.get(target));
	}

	private static byte[] icon(int userId) throws IOException {
		return StandInServer.solidPng(40, Color.HSBtoRGB((userId * 0.27f) % 1f, 0.5f, 0.9f));
	}
}
