/*
 * One chat message as it is read from JSON, as plain fields with getters and setters. With
 * decamelize, each key is the snake_case form of the field name: messageId is message_id, iconUrl
 * is icon_url, stampImage is stamp_image, and so on. Keys not listed here are skipped. A text
 * message has stampId 0.
 */
package jp.co.pelberix.szchat.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * チャットの発言. Keys are the snake_case forms of the field names (see MessageGen).
 */
@JsonModel(
    decamelize = true
    ,treatUnknownKeyAsError = false
)
public class Message {
	private int messageId;// 発言ID
	private int userId;// 発言者ID
	private String userName;// 発言者名
	private String iconUrl;// 発言者アイコン（URL）
	/**
	 * Read from icon_checksum.
	 */
	private String iconChecksum;
	/**
	 * The getter is isAuthor, but the key stays author.
	 */
	private boolean author;// 自分の発言か
	/**
	 * Read from the key message, the same word that PostMessageResponse uses for the whole Message
	 * object.
	 */
	private String message;// 本文
	private int stampId;// スタンプID（本文の場合は0）
	private String stampImage;// スタンプイメージのファイル名
	private String stampText;// スタンプのテキスト
	/**
	 * Held as a long, so second counts past the int limit still fit.
	 */
	private long datetime;// 発言日時（UNIX TimeStamp）

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconChecksum() {
		return iconChecksum;
	}

	public void setIconChecksum(String iconChecksum) {
		this.iconChecksum = iconChecksum;
	}

	public boolean isAuthor() {
		return author;
	}

	public void setAuthor(boolean author) {
		this.author = author;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getStampId() {
		return stampId;
	}

	public void setStampId(int stampId) {
		this.stampId = stampId;
	}

	public String getStampImage() {
		return stampImage;
	}

	public void setStampImage(String stampImage) {
		this.stampImage = stampImage;
	}

	public String getStampText() {
		return stampText;
	}

	public void setStampText(String stampText) {
		this.stampText = stampText;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}
}
