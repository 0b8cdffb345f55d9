/*
 * The post_message reply, which holds only the posted Message under the key message. Other keys
 * are ignored.
 */
package jp.co.pelberix.szchat.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * post_message の応答. See PostMessageResponseGen.
 */
@JsonModel(
    treatUnknownKeyAsError = false
)
public class PostMessageResponse {
	private Message message;// 投稿された発言

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}
}
