/*
 * Single-value enum posted as an event; USER_INFO_OK is its only state.
 */
package com.brivazo.tt.imservice.event;

/**
 * What the IM side says about the logged-in user's data.
 */
public enum UserInfoEvent {
	USER_INFO_OK
}
