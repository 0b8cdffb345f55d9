package jp.co.pelberix.szchat.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

/**
 * 下記jsonとMessageを相互変換する
 * 
 * { datetime: (datetime), icon_checksum: (icon_checksum), icon_url: (icon_url), is_author: (is_author), message: (message), message_id: (message_id), stamp_id: (stamp_id), stamp_image: (stamp_image), stamp_text: (stamp_text), user_id: (user_id), user_name: (user_name) }
 *
 */
@SuppressWarnings({ "unused", "serial" })
public class MessageGen {
	
	/**
	 * 与えられたJSONから特定の構造に基づいて中身を構築する
	 * 
	 * サーバから帰ってくるJSONの構造が特定の場合にのみ動作する <br>
	 * JsonPullParser.newParser(json).getEventType()でJsonPullParser.State.START_ARRAYになっているべき
	 * 
	 * @param json
	 *            解析対象
	 * @return オブジェクト
	 * @throws IOException
	 *             読込みエラー
	 * @throws JsonFormatException
	 *             JSONの形式が正しくない
	 */
	public static List<Message> getList(String json) throws IOException, JsonFormatException {
		return getList(json, null);
	}

	/**
	 * 与えられたJSONから特定の構造に基づいて中身を構築する
	 * 
	 * サーバから帰ってくるJSONの構造が特定の場合にのみ動作する <br>
	 * JsonPullParser.newParser(json).getEventType()でJsonPullParser.State.START_ARRAYになっているべき
	 * 
	 * OnJsonObjectAddListenerを渡した場合、リストが返る前に各オブジェクトをリスナで受け取れる
	 * 
	 * @param json
	 *            解析対象
	 * @param listener
	 *            リスナ
	 * @return オブジェクト
	 * @throws IOException
	 *             読込みエラー
	 * @throws JsonFormatException
	 *             JSONの形式が正しくない
	 */
	public static List<Message> getList(String json, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);

		return getList(parser, listener);
	}

	/**
	 * 与えられたJSONから特定の構造に基づいて中身を構築する
	 * 
	 * サーバから帰ってくるJSONの構造が特定の場合にのみ動作する <br>
	 * JsonPullParser.newParser(in).getEventType()でJsonPullParser.State.START_ARRAYになっているべき
	 * 
	 * @param in
	 *            解析対象
	 * @return オブジェクト
	 * @throws IOException
	 *             読込みエラー
	 * @throws JsonFormatException
	 *             JSONの形式が正しくない
	 */
	public static List<Message> getList(InputStream in) throws IOException, JsonFormatException {
		return getList(in, null);
	}

	/**
	 * 与えられたJSONから特定の構造に基づいて中身を構築する
	 * 
	 * サーバから帰ってくるJSONの構造が特定の場合にのみ動作する <br>
	 * JsonPullParser.newParser(in).getEventType()でJsonPullParser.State.START_ARRAYになっているべき
	 * 
	 * OnJsonObjectAddListenerを渡した場合、リストが返る前に各オブジェクトをリスナで受け取れる
	 * 
	 * @param in
	 *            解析対象
	 * @param listener
	 *            リスナ
	 * @return オブジェクト
	 * @throws IOException
	 *             読込みエラー
	 * @throws JsonFormatException
	 *             JSONの形式が正しくない
	 */
	public static List<Message> getList(InputStream in, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);

		return getList(parser, listener);
	}

	/**
	 * 与えられたJSONから特定の構造に基づいて中身を構築する
	 * 
	 * サーバから帰ってくるJSONの構造が特定の場合にのみ動作する <br>
	 * parser.getEventType()でJsonPullParser.State.START_ARRAYになっているべき
	 * 
	 * @param parser パーサ
	 * @return オブジェクト
	 * @throws IOException
	 *             読込みエラー
	 * @throws JsonFormatException
	 *             JSONの形式が正しくない
	 */
	public static List<Message> getList(JsonPullParser parser)
			throws IOException, JsonFormatException {
		return getList(parser, null);
	}
	
	/**
	 * 与えられたJSONから特定の構造に基づいて中身を構築する
	 * 
	 * サーバから帰ってくるJSONの構造が特定の場合にのみ動作する <br>
	 * parser.getEventType()でJsonPullParser.State.START_ARRAYになっているべき
	 * 
	 * @param parser パーサ
	 * @param listener リスナ
	 * @return オブジェクト
	 * @throws IOException
	 *             読込みエラー
	 * @throws JsonFormatException
	 *             JSONの形式が正しくない
	 */
	public static List<Message> getList(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		List<Message> list = new ArrayList<Message>();

		// A JSON null yields a null list, not an empty one, and the listener receives a single
		// null.
		JsonPullParser.State eventType = parser.getEventType();
		// Only '[' or null may start the value; any other token is a format error, with a hint
		// when a '{' was given instead.
		switch (eventType) {
		case VALUE_NULL:
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		case START_ARRAY:
			break;
		case START_HASH:
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		default:
			throw new JsonFormatException("not started '['!");
		}

		while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
			// The listener sees each element as it is finished, so it is called in array order
			// before this list is returned.
			Message tmp = get(parser, listener);
			list.add(tmp);
		}
		// This consumes the ']' so that a caller parsing an enclosing object resumes at the next
		// key, not inside this array.
		eventType = parser.getEventType();

		return list;
	}
	
	/**
	 * 与えられたJSONから特定の構造に基づいて中身を構築する
	 * 
	 * サーバから帰ってくるJSONの構造が特定の場合にのみ動作する <br>
	 * JsonPullParser.newParser(json).getEventType()でJsonPullParser.State.START_HASHになっているべき
	 * 
	 * @param json
	 *            解析対象
	 * @return オブジェクト
	 * @throws IOException
	 *             読込みエラー
	 * @throws JsonFormatException
	 *             JSONの形式が正しくない
	 */
	public static Message get(String json) throws IOException,
			JsonFormatException {
		return get(json, null);
	}

	/**
	 * 与えられたJSONから特定の構造に基づいて中身を構築する
	 * 
	 * サーバから帰ってくるJSONの構造が特定の場合にのみ動作する <br>
	 * JsonPullParser.newParser(json).getEventType()でJsonPullParser.State.START_HASHになっているべき
	 * 
	 * OnJsonObjectAddListenerを渡した場合、変換後のオブジェクトをリスナで受け取れる
	 * 
	 * @param json
	 *            解析対象
	 * @param listener
	 *            変換後のオブジェクトを受け取るリスナ
	 * @return オブジェクト
	 * @throws IOException
	 *             読込みエラー
	 * @throws JsonFormatException
	 *             JSONの形式が正しくない
	 */
	public static Message get(String json,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);

		return get(parser, listener);
	}

	/**
	 * 与えられたJSONから特定の構造に基づいて中身を構築する
	 * 
	 * サーバから帰ってくるJSONの構造が特定の場合にのみ動作する <br>
	 * JsonPullParser.newParser(in).getEventType()でJsonPullParser.State.START_HASHになっているべき
	 * 
	 * @param in
	 *            解析対象
	 * @return オブジェクト
	 * @throws IOException
	 *             読込みエラー
	 * @throws JsonFormatException
	 *             JSONの形式が正しくない
	 */
	public static Message get(InputStream in) throws IOException,
			JsonFormatException {
		return get(in, null);
	}

	/**
	 * 与えられたJSONから特定の構造に基づいて中身を構築する
	 * 
	 * サーバから帰ってくるJSONの構造が特定の場合にのみ動作する <br>
	 * JsonPullParser.newParser(in).getEventType()でJsonPullParser.State.START_HASHになっているべき
	 * 
	 * OnJsonObjectAddListenerを渡した場合、変換後のオブジェクトをリスナで受け取れる
	 * 
	 * @param in
	 *            解析対象
	 * @param listener
	 *            変換後のオブジェクトを受け取るリスナ
	 * @return オブジェクト
	 * @throws IOException
	 *             読込みエラー
	 * @throws JsonFormatException
	 *             JSONの形式が正しくない
	 */
	public static Message get(InputStream in,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);

		return get(parser, listener);
	}

	/**
	 * 与えられたJSONから特定の構造に基づいて中身を構築する
	 * 
	 * サーバから帰ってくるJSONの構造が特定の場合にのみ動作する <br>
	 * parser.getEventType()でJsonPullParser.State.START_HASHになっているべき
	 * 
	 * @param parser
	 *            パーサ
	 * @return オブジェクト
	 * @throws IOException
	 *             読込みエラー
	 * @throws JsonFormatException
	 *             JSONの形式が正しくない
	 */
	public static Message get(JsonPullParser parser)
			throws IOException, JsonFormatException {
		return get(parser, null);
	}
	
	/**
	 * 与えられたJSONから特定の構造に基づいて中身を構築する
	 * 
	 * サーバから帰ってくるJSONの構造が特定の場合にのみ動作する <br>
	 * parser.getEventType()でJsonPullParser.State.START_HASHになっているべき
	 * 
	 * @param parser
	 *            パーサ
	 * @param listener
	 *            変換後のオブジェクトを受け取るリスナ
	 * @return オブジェクト
	 * @throws IOException
	 *             読込みエラー
	 * @throws JsonFormatException
	 *             JSONの形式が正しくない
	 */
	public static Message get(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {
		// Fields whose key is absent keep whatever Message's constructor leaves them with.
		Message model = new Message();

		// Reading the event here consumes the '{' (or the null) of the value this call is to
		// parse.
		JsonPullParser.State eventType = parser.getEventType();
		switch (eventType) {
		case VALUE_NULL:
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		case START_HASH:
			break;
		case START_ARRAY:
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		default:
			throw new JsonFormatException("not started '{'!");
		}

		// Each pass reads one key and then exactly one value, so the parser is again at a key or
		// at '}' when the loop repeats.
		while (true) {
			// A '}' ends the object; anything other than a key at this point is a format error.
			eventType = parser.getEventType();

			if (eventType == JsonPullParser.State.END_HASH) {
				break;
			} else if (eventType == JsonPullParser.State.KEY) {
				// 既知の何れかであればパースされる
			} else {
				throw new JsonFormatException("expect KEY. we got unexpected value. " + eventType);
			}

			// The key names are the snake_case names listed in the class comment; matching is
			// exact and case-sensitive.
			String key = parser.getValueString();

			// Unknown keys are not an error. Their value, including any nested object or array, is
			// skipped so the next pass starts at a key.
			if (parseValue(parser, listener, key, model)) {
				continue;
			} else {
				parser.discardValue();
			}
		}

		// The listener is told only after every key has been read, so it never sees a half-filled
		// Message.
		if (listener != null) {
			listener.onAdd(model);
		}

		return model;
	}

	// Returns true when the key is known and its value has been consumed. Returns false without
	// touching the parser, so the caller must then discard the value.
	public static boolean parseValue(JsonPullParser parser,
			OnJsonObjectAddListener listener, String key, Message model)
			throws IOException, JsonFormatException {
		if ("datetime".equals(key)) {
			// Each branch must first read the event to move the parser onto the value; getValue*
			// only returns the value already read. The variable itself is not used.
			JsonPullParser.State eventType = parser.getEventType();
			// datetime is kept as a long, not narrowed.
			model.setDatetime(parser.getValueLong());
		} else if ("icon_checksum".equals(key)) {
			JsonPullParser.State eventType = parser.getEventType();
			model.setIconChecksum(parser.getValueString());
		} else if ("icon_url".equals(key)) {
			JsonPullParser.State eventType = parser.getEventType();
			model.setIconUrl(parser.getValueString());
		} else if ("is_author".equals(key)) {
			JsonPullParser.State eventType = parser.getEventType();
			// is_author must be a JSON boolean for getValueBoolean.
			model.setAuthor(parser.getValueBoolean());
		} else if ("message".equals(key)) {
			JsonPullParser.State eventType = parser.getEventType();
			model.setMessage(parser.getValueString());
		} else if ("message_id".equals(key)) {
			JsonPullParser.State eventType = parser.getEventType();
			// The long is narrowed to int by keeping the low 32 bits, for example 4294967297
			// becomes 1 and 2147483648 becomes -2147483648. The same holds for stamp_id and
			// user_id.
			model.setMessageId((int)parser.getValueLong());
		} else if ("stamp_id".equals(key)) {
			JsonPullParser.State eventType = parser.getEventType();
			model.setStampId((int)parser.getValueLong());
		} else if ("stamp_image".equals(key)) {
			JsonPullParser.State eventType = parser.getEventType();
			model.setStampImage(parser.getValueString());
		} else if ("stamp_text".equals(key)) {
			JsonPullParser.State eventType = parser.getEventType();
			model.setStampText(parser.getValueString());
		} else if ("user_id".equals(key)) {
			JsonPullParser.State eventType = parser.getEventType();
			model.setUserId((int)parser.getValueLong());
		} else if ("user_name".equals(key)) {
			JsonPullParser.State eventType = parser.getEventType();
			model.setUserName(parser.getValueString());
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 与えられたインスタンスからJSONを構築する
	 * 
	 * @param out
	 *            書き込み先
	 * @param list
	 *            書き込むJSONがあらわすJavaBean
	 * @throws IOException
	 *             書き込みエラー
	 */
	public static void encodeList(OutputStream out, List<? extends Message> list) throws IOException {
		// Text is written in the parser's default charset so that the same bytes can be read back
		// by newParser(InputStream). The writer is flushed but not closed, so the stream stays
		// open for the caller.
		OutputStreamWriter osw = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(osw, list);
	}

	/**
	 * 与えられたインスタンスからJSONを構築する
	 * 
	 * @param osw
	 *            書き込み先
	 * @param list
	 *            書き込むJSONがあらわすJavaBean
	 * @throws IOException
	 *             書き込みエラー
	 */
	public static void encodeList(Writer osw, List<? extends Message> list) throws IOException {
		encodeListNullToBlank(osw, list);
	}

	/**
	 * 与えられたインスタンスからJSONを構築する
	 * 
	 * null値はblankとして変換する キーを省略するときや特定の子要素だけ省略したい時はこちらを使う
	 * 
	 * @param osw
	 *            書き込み先
	 * @param list
	 *            書き込むJSONがあらわすJavaBean
	 * @throws IOException
	 *             書き込みエラー
	 */
	public static void encodeListNullToBlank(Writer osw, List<? extends Message> list) throws IOException {
		// Only a null list at the top becomes "[]". Null elements inside a list are still written
		// as null by encodeNullToNull.
		if (list == null) {
			osw.write("[]");
			osw.flush();
			return;
		} else {
			encodeListNullToNull(osw, list);
		}
	}

	/**
	 * 与えられたインスタンスからJSONを構築する
	 * 
	 * null値はnull値として変換する null値をnull表記したいときはこちらを使う
	 * 
	 * @param osw
	 *            書き込み先
	 * @param list
	 *            書き込むJSONがあらわすJavaBean
	 * @throws IOException
	 *             書き込みエラー
	 */
	public static void encodeListNullToNull(Writer osw, List<? extends Message> list) throws IOException {
		// A null list is written as the JSON literal null.
		if (list == null) {
			osw.write("null");
			osw.flush();
			return;
		}

		JsonUtil.startArray(osw);

		int size = list.size();
		for (int i = 0; i < size; i++) {
			encodeNullToNull(osw, list.get(i));
			// A separator goes between elements only, so 3 elements get 2 commas and an empty list
			// gives "[]".
			if (i + 1 < size) {
				JsonUtil.addSeparator(osw);
			}
		}

		JsonUtil.endArray(osw);
		osw.flush();
	}

	/**
	 * 与えられたインスタンスからJSONを構築する
	 * 
	 * @param out
	 *            書き込み先
	 * @param model
	 *            書き込むJSONがあらわすJavaBean
	 * @throws IOException
	 *             書き込みエラー
	 */
	public static void encode(OutputStream out, Message model)
			throws IOException {
		OutputStreamWriter osw = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(osw, model);
	}

	/**
	 * 与えられたインスタンスからJSONを構築する
	 * 
	 * @param osw
	 *            書き込み先
	 * @param model
	 *            書き込むJSONがあらわすJavaBean
	 * @throws IOException
	 *             書き込みエラー
	 */
	public static void encode(Writer osw, Message model) throws IOException {
		encodeNullToBlank(osw, model);
	}

	/**
	 * 与えられたインスタンスからJSONを構築する
	 * 
	 * null値はblankとして変換する キーを省略するときや特定の子要素だけ省略したい時はこちらを使う
	 * 
	 * @param osw
	 *            書き込み先
	 * @param model
	 *            書き込むJSONがあらわすJavaBean
	 * @throws IOException
	 *             書き込みエラー
	 */
	public static void encodeNullToBlank(Writer osw, Message model)
			throws IOException {
		// Only a null model at the top becomes "{}". Fields inside a model are written by
		// encodeValue whatever their value.
		if (model == null) {
			osw.write("{}");
			osw.flush();
			return;
		} else {
			encodeNullToNull(osw, model);
		}
	}

	/**
	 * 与えられたインスタンスからJSONを構築する
	 * 
	 * null値はnull値として変換する null値をnull表記したいときはこちらを使う
	 * 
	 * @param osw
	 *            書き込み先
	 * @param model
	 *            書き込むJSONがあらわすJavaBean
	 * @throws IOException
	 *             書き込みエラー
	 */
	public static void encodeNullToNull(Writer osw, Message model)
			throws IOException {
		// A null element is written as the literal null, so list positions are kept.
		if (model == null) {
			osw.write("null");
		} else {

			JsonUtil.startHash(osw);
			encodeValue(osw, model);
			JsonUtil.endHash(osw);
			osw.flush();
		}
	}

	/**
	 * 与えられたインスタンスからJSONを構築する
	 * 
	 * @param osw
	 *            書き込み先
	 * @param model
	 *            書き込むJSONがあらわすJavaBean
	 * @throws IOException
	 *             書き込みエラー
	 */
	public static boolean encodeValue(Writer osw, Message model)
			throws IOException {
		// Every key is always written, in this fixed order. A comma follows every pair except the
		// last, user_name.
		JsonUtil.putKey(osw, "datetime");
		JsonUtil.put(osw, model.getDatetime());
		JsonUtil.addSeparator(osw);
		JsonUtil.putKey(osw, "icon_checksum");
		JsonUtil.put(osw, model.getIconChecksum());
		JsonUtil.addSeparator(osw);
		JsonUtil.putKey(osw, "icon_url");
		JsonUtil.put(osw, model.getIconUrl());
		JsonUtil.addSeparator(osw);
		JsonUtil.putKey(osw, "is_author");
		JsonUtil.put(osw, model.isAuthor());
		JsonUtil.addSeparator(osw);
		JsonUtil.putKey(osw, "message");
		JsonUtil.put(osw, model.getMessage());
		JsonUtil.addSeparator(osw);
		JsonUtil.putKey(osw, "message_id");
		JsonUtil.put(osw, model.getMessageId());
		JsonUtil.addSeparator(osw);
		JsonUtil.putKey(osw, "stamp_id");
		JsonUtil.put(osw, model.getStampId());
		JsonUtil.addSeparator(osw);
		JsonUtil.putKey(osw, "stamp_image");
		JsonUtil.put(osw, model.getStampImage());
		JsonUtil.addSeparator(osw);
		JsonUtil.putKey(osw, "stamp_text");
		JsonUtil.put(osw, model.getStampText());
		JsonUtil.addSeparator(osw);
		JsonUtil.putKey(osw, "user_id");
		JsonUtil.put(osw, model.getUserId());
		JsonUtil.addSeparator(osw);
		JsonUtil.putKey(osw, "user_name");
		JsonUtil.put(osw, model.getUserName());
	
		// Always returns true.
		return true;
	}
}
