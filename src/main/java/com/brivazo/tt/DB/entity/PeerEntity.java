/*
 * Pairs a peer id with its type, both set in the constructor; the type constants also form the
 * prefix of MessageEntity session keys.
 */
package com.brivazo.tt.DB.entity;

import java.io.Serializable;

/**
 * The other side of a chat: a user (type 1) or a group (type 2).
 */
public class PeerEntity implements Serializable {
	public static final int TYPE_USER = 1;
	public static final int TYPE_GROUP = 2;

	protected int peerId;
	protected int type;

	public PeerEntity(int peerId, int type) {
		this.peerId = peerId;
		this.type = type;
	}

	public int getPeerId() {
		return peerId;
	}

	public int getType() {
		return type;
	}
}
