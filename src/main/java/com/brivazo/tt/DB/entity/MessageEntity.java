/*
 * Holds one chat message's ids, text, status and times. buildSessionKey derives the session key
 * from msgType and one of the two ids and stores it, and getSendContent turns the content into
 * encrypted bytes through the shared Security instance. sessionKey is assigned only in
 * buildSessionKey, so getSessionKey returns null until that has run at least once.
 */
package com.brivazo.tt.DB.entity;

import com.brivazo.tt.Security;

import java.io.Serializable;

/**
 * A chat message as stored and sent; the card messages extend it with their own wrapping.
 */
public class MessageEntity implements Serializable {
	/** msgType of a message to a group; any other type is a one-to-one message. */
	public static final int MSG_TYPE_GROUP = 17;

	protected Long id;
	protected int msgId;
	protected int fromId;
	protected int toId;
	protected String sessionKey;
	protected String content;
	protected int msgType;
	protected int displayType;
	protected int status;
	protected int created;
	protected int updated;
	protected boolean gifEmo;

	public Long getId() {
		return id;
	}

	public int getMsgId() {
		return msgId;
	}

	public int getFromId() {
		return fromId;
	}

	public void setFromId(int fromId) {
		this.fromId = fromId;
	}

	public int getToId() {
		return toId;
	}

	public void setToId(int toId) {
		this.toId = toId;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getDisplayType() {
		return displayType;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCreated() {
		return created;
	}

	public void setCreated(int created) {
		this.created = created;
	}

	public int getUpdated() {
		return updated;
	}

	public void setUpdated(int updated) {
		this.updated = updated;
	}

	public void setGIfEmo(boolean gifEmo) {
		this.gifEmo = gifEmo;
	}

	/**
	 * Names the session "sessionType_peerId": the peer is the receiver of a sent message and the
	 * sender of a received one; the session type is that of a group for group messages.
	 */
	public String buildSessionKey(boolean isSend) {
		// Example: msgType 17, fromId 42, toId 500 gives sessionType 2, so the key is "2_500" when
		// sent and "2_42" when received; any other msgType gives prefix 1.
		int sessionType = msgType == MSG_TYPE_GROUP ? PeerEntity.TYPE_GROUP : PeerEntity.TYPE_USER;
		// The key is kept in the field as well as returned, so a later getSessionKey sees the same
		// value.
		sessionKey = sessionType + "_" + (isSend ? toId : fromId);
		return sessionKey;
	}

	/** The content as it goes to the server, encrypted. */
	public byte[] getSendContent() {
		// Null content fails inside EncryptMsg on getBytes, and any cipher error comes back as
		// IllegalStateException.
		return Security.getInstance().EncryptMsg(content);
	}
}
