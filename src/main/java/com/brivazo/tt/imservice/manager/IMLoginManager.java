/*
 * Process-wide singleton holding the login id in a plain field; it stays zero until LoginActivity
 * stores the uid from a successful login.
 */
package com.brivazo.tt.imservice.manager;

/**
 * Holds the id of the logged-in user, which every screen sends as uid.
 */
public class IMLoginManager {
	private static final IMLoginManager INSTANCE = new IMLoginManager();
	private int loginId;

	public static IMLoginManager instance() {
		return INSTANCE;
	}

	public int getLoginId() {
		return loginId;
	}

	public void setLoginId(int loginId) {
		this.loginId = loginId;
	}
}
