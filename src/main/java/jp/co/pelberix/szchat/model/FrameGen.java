/*
 * Maps JSON to and from Frame objects, each with four integer fields: height, left, top and width.
 * Every get and getList overload makes a JsonPullParser from a string or stream, or takes one as
 * given, and ends in get(parser, listener) or getList(parser, listener). get reads one object key
 * by key through parseValue, discards the values of unknown keys and passes each finished object
 * to the optional listener. For output, encode and encodeList write through JsonUtil to a Writer.
 * The NullToBlank variants write {} or [] for a null input, and the NullToNull variants write
 * null.
 */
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
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

/**
 * 指定された形式のJSONを Frame クラスへマッピングするクラス。
 */
public class FrameGen {

	// JsonArray getList
	/**
	 * JSONからロードする
	 * @param target value
	 * @return JSONをパースした結果の List
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<Frame> getList(String target)
			throws IOException, JsonFormatException {

		return getList(JsonPullParser.newParser(target), null);
	}

	/**
	 * JSONからロードする
	 * @param target value
	 * @param listener 実装したJsonObjectAddListenerクラスのインスタンス
	 * @return JSONをパースした結果の List
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<Frame> getList(String target, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {

		JsonPullParser parser =
			JsonPullParser.newParser(target);
		return getList(parser, listener);
	}

	/**
	 * JSONからロードする
	 * @param in value
	 * @return JSONをパースした結果の List
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<Frame> getList(InputStream in)
			throws IOException, JsonFormatException {

		return getList(JsonPullParser.newParser(in), null);
	}

	/**
	 * JSONからロードする
	 * @param in value
	 * @param listener 実装したJsonObjectAddListenerクラスのインスタンス
	 * @return JSONをパースした結果の List
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<Frame> getList(InputStream in, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {

		JsonPullParser parser =
			JsonPullParser.newParser(in);
		return getList(parser, listener);
	}

	/**
	 * JSONからロードする
	 * @param parser JsonPullParserクラスのインスタンス
	 * @return JSONをパースした結果の List
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<Frame> getList(JsonPullParser parser)
			throws IOException, JsonFormatException {

		return getList(parser, null);
	}

	/**
	 * JSONからロードする
	 * @param parser JsonPullParserクラスのインスタンス
	 * @param listener 実装したJsonObjectAddListenerクラスのインスタンス
	 * @return JSONをパースした結果の List
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static List<Frame> getList(JsonPullParser parser, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {

		// The parser must sit just before the array. A JSON null returns null, not an empty list,
		// after calling onAdd(null).
		List<Frame> list = new ArrayList<Frame>();

		State states = parser.getEventType();
		if (states == JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		}
		if (states == JsonPullParser.State.START_ARRAY) {
			// valid
		} else if (states == JsonPullParser.State.START_HASH) {
			// An object where an array is expected gets its own message, which points the caller
			// to get.
			throw new JsonFormatException(
					"not started '['!, Do you want the json hash?");
		} else {
			throw new JsonFormatException(
					"not started '['!");
		}

		while (true) {
			// lookAhead peeks without consuming, so get can read each element's opening brace
			// itself. Elements must be objects or null. For example, [{"top":1},null] yields a
			// Frame with top 1 followed by a null entry.
			State lookAhead = parser.lookAhead();
			if (lookAhead == JsonPullParser.State.END_ARRAY) {
				break;
			}
			Frame tmp = get(parser, listener);
			list.add(tmp);
		}

		/* 配列の終端を読み進める */
		parser.getEventType();

		// The returned list is a new ArrayList, never shared with the listener.
		return list;
	}

	// JsonHash Frame.get
	/**
	 * JSONからロードする
	 * @param target value
	 * @return JSONをパースした結果の Frame
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static Frame get(String target)
			throws IOException, JsonFormatException {

		return get(JsonPullParser.newParser(target), null);
	}

	/**
	 * JSONからロードする
	 * @param target value
	 * @param listener 実装したJsonObjectAddListenerクラスのインスタンス
	 * @return JSONをパースした結果の Frame
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static Frame get(String target, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {

		JsonPullParser parser =
			JsonPullParser.newParser(target);
		return get(parser, listener);
	}

	/**
	 * JSONからロードする
	 * @param in value
	 * @return JSONをパースした結果の Frame
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static Frame get(InputStream in)
			throws IOException, JsonFormatException {

		return get(JsonPullParser.newParser(in), null);
	}

	/**
	 * JSONからロードする
	 * @param in value
	 * @param listener 実装したJsonObjectAddListenerクラスのインスタンス
	 * @return JSONをパースした結果の Frame
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static Frame get(InputStream in, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {

		JsonPullParser parser =
			JsonPullParser.newParser(in);
		return get(parser, listener);
	}

	/**
	 * JSONからロードする
	 * @param parser JsonPullParserクラスのインスタンス
	 * @return JSONをパースした結果の Frame
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static Frame get(JsonPullParser parser)
			throws IOException, JsonFormatException {

		return get(parser, null);
	}

	/**
	 * JSONからロードする
	 * @param parser JsonPullParserクラスのインスタンス
	 * @param listener 実装したJsonObjectAddListenerクラスのインスタンス
	 * @return JSONをパースした結果の Frame
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static Frame get(JsonPullParser parser, OnJsonObjectAddListener listener)
			throws IOException, IllegalStateException, JsonFormatException {

		Frame obj = new Frame();

		State states = parser.getEventType();
		// A null value returns null with no Frame built, and the listener still gets onAdd(null).
		if (states == JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		}
		if (states == JsonPullParser.State.START_HASH) {
			// valid
		} else if (states == JsonPullParser.State.START_ARRAY) {
			throw new JsonFormatException(
					"not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException(
					"not started '{'!");
		}

		// Inside an object, only KEY events are accepted until END_HASH; any other event throws
		// JsonFormatException.
		while (true) {
			states = parser.getEventType();
			if (states == JsonPullParser.State.END_HASH) {
				break;
			}
			if (states == JsonPullParser.State.KEY) {
				String key = parser.getValueString();
				// parseValue consumes the value only for a key it knows. For any other key,
				// discardValue skips the whole value, nested structure included, so parsing stays
				// in step.
				boolean isKnownProp = parseValue(parser, listener, key, obj);
				if (isKnownProp) {
					continue;
				}

				// 不明なキーの値は読み捨てる
				parser.discardValue();

			} else {
				throw new JsonFormatException(
						"expect KEY. we got unexpected value. " + states);
			}
		}

		// The listener fires only after the closing brace, so it always gets a complete Frame.
		if (listener != null) {
			listener.onAdd(obj);
		}

		return obj;
	}

	/**
	 * Keys match exactly, case included. Each known key moves the parser to its value, reads it as
	 * a long and narrows it to int by cast, so 4294967297 becomes 1. Returning false leaves the
	 * value unread for the caller to discard.
	 */
	public static boolean parseValue(JsonPullParser parser,
			OnJsonObjectAddListener listener, String key, Frame obj)
				throws IOException, JsonFormatException {
		if ("height".equals(key)) {
			parser.getEventType();

			obj.setHeight(
					(int)
					parser.getValueLong());

			return true;
		}
		if ("left".equals(key)) {
			parser.getEventType();

			obj.setLeft(
					(int)
					parser.getValueLong());

			return true;
		}
		if ("top".equals(key)) {
			parser.getEventType();

			obj.setTop(
					(int)
					parser.getValueLong());

			return true;
		}
		if ("width".equals(key)) {
			parser.getEventType();

			obj.setWidth(
					(int)
					parser.getValueLong());

			return true;
		}
		return false;
	}

	// JsonHash Frame#encode
	public static void encodeList(OutputStream out, List<? extends Frame> list)
			throws IOException {

		// The stream is wrapped with the library's default charset. The writer is flushed by the
		// encode methods but never closed, so the caller still owns the stream.
		Writer w = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(w, list);
	}

	public static void encodeList(Writer w, List<? extends Frame> list)
			throws IOException {
		encodeListNullToBlank(w, list);
	}

	public static void encodeListNullToBlank(Writer w, List<? extends Frame> list)
			throws IOException {
		// A null list becomes [], while encodeListNullToNull writes null in the same case.
		if (list == null) {
			w.write("[]");
			w.flush();
		} else {
			encodeListNullToNull(w, list);
		}
	}

	public static void encodeListNullToNull(Writer w, List<? extends Frame> list)
			throws IOException {
		if (list == null) {
			w.write("null");
			w.flush();
			return;
		}

		JsonUtil.startArray(w);
		final int size = list.size();
		for (int i = 0; i < size; i++) {
			Frame obj = list.get(i);
			encodeNullToNull(w, obj);
			// Separators go only between elements, so two elements give [a,b]. A null element is
			// written as null.
			if (i + 1 < size) {
				JsonUtil.addSeparator(w);
			}
		}
		JsonUtil.endArray(w);
		// The flush here also covers null elements, because encodeNullToNull writes null without
		// flushing.
		w.flush();
	}

	public static void encode(OutputStream out, Frame obj)
				throws IOException {

		Writer w = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(w, obj);
	}

	public static void encode(Writer w, Frame obj)
			throws IOException {
		encodeNullToBlank(w, obj);
	}

	public static void encodeNullToBlank(Writer w, Frame obj)
			throws IOException {
		// A null Frame becomes {}, so encodeNullToNull's null branch is reached only through
		// encodeListNullToNull, which flushes afterwards.
		if (obj == null) {
			w.write("{}");
			w.flush();
		} else {
			encodeNullToNull(w, obj);
		}
	}

	public static void encodeNullToNull(Writer w, Frame obj)
			throws IOException {
		if (obj == null) {
			w.write("null");
		} else {
			JsonUtil.startHash(w);

			encodeValue(w, obj);

			JsonUtil.endHash(w);
			w.flush();
		}
	}

	/**
	 * All four keys are always written, in the fixed order height, left, top, width, with a
	 * separator between each pair. For example, a Frame with height 10, left 0, top 5 and width 20
	 * produces those four pairs in that order. A zero value is written like any other, and the
	 * method always returns true.
	 */
	public static boolean encodeValue(Writer w, Frame obj)
			throws IOException {
		boolean result = false;
		{
			JsonUtil.putKey(w, "height");
			JsonUtil.put(w, obj.getHeight());

			JsonUtil.addSeparator(w);

			JsonUtil.putKey(w, "left");
			JsonUtil.put(w, obj.getLeft());

			JsonUtil.addSeparator(w);

			JsonUtil.putKey(w, "top");
			JsonUtil.put(w, obj.getTop());

			JsonUtil.addSeparator(w);

			JsonUtil.putKey(w, "width");
			JsonUtil.put(w, obj.getWidth());

			result = true;
		}
		return result;
	}
}
