/*
 * Builds a GetMessagesResponse by pulling tokens from a JsonPullParser that is about to read an
 * object. It reads key after key until the closing brace. The messages array is handed to
 * MessageGen, update_time is read as a number, and any other key's value is skipped. A top-level
 * JSON null gives null, and a top-level array or any other token throws JsonFormatException.
 */
package jp.co.pelberix.szchat.model;

import java.io.IOException;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;

/**
 * 下記jsonからGetMessagesResponseを構築する
 * 
 * { messages: [ (Messageのjson), ... ], update_time: (update_time) }
 *
 */
public class GetMessagesResponseGen {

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
	public static GetMessagesResponse get(JsonPullParser parser)
			throws IOException, JsonFormatException {
		// Created up front, but returned only after a START_HASH.
		GetMessagesResponse model = new GetMessagesResponse();

		JsonPullParser.State eventType = parser.getEventType();
		switch (eventType) {
		case VALUE_NULL:
			// A null body gives null, not an empty model.
			return null;
		case START_HASH:
			break;
		case START_ARRAY:
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		default:
			throw new JsonFormatException("not started '{'!");
		}

		// Ends only at END_HASH. Any token other than a key, at a point where a key is expected,
		// throws.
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

			if ("messages".equals(key)) {
				// MessageGen reads the whole array, so the next loop round starts at the following
				// key.
				model.setMessages(MessageGen.getList(parser, null));
			} else if ("update_time".equals(key)) {
				// Moves the parser onto the value before it is read.
				eventType = parser.getEventType();
				// The cast keeps only the low 32 bits, so 4294967306 becomes 10.
				model.setUpdateTime((int)parser.getValueLong());
			} else {
				// 不明なキーの値は読み捨てる
				parser.discardValue();
			}
		}

		return model;
	}
}
