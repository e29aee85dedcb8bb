/*
 * A peer whose type the constructor always fixes to TYPE_USER.
 */
package com.brivazo.tt.DB.entity;

/**
 * A user as a chat peer, such as the logged-in sender of a card.
 */
public class UserEntity extends PeerEntity {

	public UserEntity(int peerId) {
		super(peerId, TYPE_USER);
	}
}
