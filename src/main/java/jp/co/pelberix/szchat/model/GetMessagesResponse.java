/*
 * The get_messages reply: a list of messages and the auto-refresh interval in seconds. Because of
 * decamelize, updateTime is read from the key update_time, and unknown keys are skipped.
 */
package jp.co.pelberix.szchat.model;

import java.util.List;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * get_messages の応答. See GetMessagesResponseGen.
 */
@JsonModel(
    decamelize = true
    ,treatUnknownKeyAsError = false
)
public class GetMessagesResponse {
	private List<Message> messages;// 発言リスト（新しい順）
	private int updateTime;// 自動更新の間隔（秒）

	public List<Message> getMessages() {
		return messages;
	}

	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}

	public int getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(int updateTime) {
		this.updateTime = updateTime;
	}
}
