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
 * 下記jsonとStampCategoryを相互変換する
 * 
 * { image: (image), local_image: (local_image), local_no_active_image: (local_no_active_image), name: (name), no_active_image: (no_active_image), stamps: [ (Stampのjson), ... ] }
 * 
 */
@SuppressWarnings({ "unused", "serial" })
public class StampCategoryGen {
	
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
	public static List<StampCategory> getList(String json) throws IOException, JsonFormatException {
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
	public static List<StampCategory> getList(String json, OnJsonObjectAddListener listener)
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
	public static List<StampCategory> getList(InputStream in) throws IOException, JsonFormatException {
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
	public static List<StampCategory> getList(InputStream in, OnJsonObjectAddListener listener)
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
	public static List<StampCategory> getList(JsonPullParser parser)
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
	public static List<StampCategory> getList(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		List<StampCategory> list = new ArrayList<StampCategory>();

		// A JSON null gives a null list and a single null to the listener. Only '[' starts a list.
		JsonPullParser.State eventType = parser.getEventType();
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

		// lookAhead leaves each element's '{' unread for get(); the END_ARRAY read after the loop
		// moves the parser past ']'.
		while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
			StampCategory tmp = get(parser, listener);
			list.add(tmp);
		}
		// Consuming the ']' is what lets this method be used for arrays nested inside other
		// objects.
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
	public static StampCategory get(String json) throws IOException,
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
	public static StampCategory get(String json,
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
	public static StampCategory get(InputStream in) throws IOException,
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
	public static StampCategory get(InputStream in,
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
	public static StampCategory get(JsonPullParser parser)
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
	public static StampCategory get(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {
		// Keys missing from the JSON leave the matching field null.
		StampCategory model = new StampCategory();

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

		// One key and one value per pass; the parser ends each pass at the next key or at '}'.
		while (true) {
			eventType = parser.getEventType();

			if (eventType == JsonPullParser.State.END_HASH) {
				break;
			} else if (eventType == JsonPullParser.State.KEY) {
				// 既知の何れかであればパースされる
			} else {
				throw new JsonFormatException("expect KEY. we got unexpected value. " + eventType);
			}

			String key = parser.getValueString();

			// Unknown keys have their whole value, nested structures included, skipped by
			// discardValue.
			if (parseValue(parser, listener, key, model)) {
				continue;
			} else {
				parser.discardValue();
			}
		}

		// Called only after the closing '}' is reached, so the category passed already holds its
		// stamps.
		if (listener != null) {
			listener.onAdd(model);
		}

		return model;
	}

	public static boolean parseValue(JsonPullParser parser,
			OnJsonObjectAddListener listener, String key, StampCategory model)
			throws IOException, JsonFormatException {
		// Each getEventType call moves the parser onto the value; the local eventType is not
		// otherwise used.
		if ("image".equals(key)) {
			JsonPullParser.State eventType = parser.getEventType();
			model.setImage(parser.getValueString());
		} else if ("local_image".equals(key)) {
			JsonPullParser.State eventType = parser.getEventType();
			// The raw path is stored here; getLocalImage later returns it rewritten.
			model.setLocalImage(parser.getValueString());
		} else if ("local_no_active_image".equals(key)) {
			JsonPullParser.State eventType = parser.getEventType();
			model.setLocalNoActiveImage(parser.getValueString());
		} else if ("name".equals(key)) {
			JsonPullParser.State eventType = parser.getEventType();
			model.setName(parser.getValueString());
		} else if ("no_active_image".equals(key)) {
			JsonPullParser.State eventType = parser.getEventType();
			model.setNoActiveImage(parser.getValueString());
		} else if ("stamps".equals(key)) {
			// The same listener is passed down, so StampGen.getList decides what it reports for
			// the nested stamps. A null value for stamps leaves the field null.
			model.setStamps(StampGen.getList(parser, listener));
		} else {
			// Returning false leaves the value unread, and the caller discards it.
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
	public static void encodeList(OutputStream out, List<? extends StampCategory> list) throws IOException {
		// Uses the parser's default charset for symmetry with reading. The stream is flushed, not
		// closed.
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
	public static void encodeList(Writer osw, List<? extends StampCategory> list) throws IOException {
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
	public static void encodeListNullToBlank(Writer osw, List<? extends StampCategory> list) throws IOException {
		// Only a null top-level list becomes "[]"; null elements inside it are written as null.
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
	public static void encodeListNullToNull(Writer osw, List<? extends StampCategory> list) throws IOException {
		if (list == null) {
			osw.write("null");
			osw.flush();
			return;
		}

		JsonUtil.startArray(osw);

		int size = list.size();
		for (int i = 0; i < size; i++) {
			encodeNullToNull(osw, list.get(i));
			// Commas only between elements: n elements get n-1 separators.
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
	public static void encode(OutputStream out, StampCategory model)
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
	public static void encode(Writer osw, StampCategory model) throws IOException {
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
	public static void encodeNullToBlank(Writer osw, StampCategory model)
			throws IOException {
		// A null top-level category becomes "{}", while a null category inside a list becomes
		// null.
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
	public static void encodeNullToNull(Writer osw, StampCategory model)
			throws IOException {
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
	public static boolean encodeValue(Writer osw, StampCategory model)
			throws IOException {
		// All six keys are always written in this order, with a comma after each but the last.
		JsonUtil.putKey(osw, "image");
		JsonUtil.put(osw, model.getImage());
		JsonUtil.addSeparator(osw);
		JsonUtil.putKey(osw, "local_image");
		// This writes the derived path from getLocalImage, not the stored one, so "" appears for a
		// null path and a path without "/data" throws here. Reading the output back stores the
		// rewritten path.
		JsonUtil.put(osw, model.getLocalImage());
		JsonUtil.addSeparator(osw);
		JsonUtil.putKey(osw, "local_no_active_image");
		JsonUtil.put(osw, model.getLocalNoActiveImage());
		JsonUtil.addSeparator(osw);
		JsonUtil.putKey(osw, "name");
		JsonUtil.put(osw, model.getName());
		JsonUtil.addSeparator(osw);
		JsonUtil.putKey(osw, "no_active_image");
		JsonUtil.put(osw, model.getNoActiveImage());
		JsonUtil.addSeparator(osw);
		JsonUtil.putKey(osw, "stamps");
		// Stamps use the null-to-null form, so a missing list is written as null rather than "[]".
		StampGen.encodeListNullToNull(osw, model.getStamps());
	
		return true;
	}
}
