/*
 * Shared singleton whose readiness depends only on IMLoginManager: a login id of zero, the default
 * before any setLoginId, means not ready.
 */
package com.brivazo.tt.imservice.manager;

/**
 * The colleagues' data of the logged-in user.
 */
public class IMContactManager {
	private static final IMContactManager INSTANCE = new IMContactManager();

	public static IMContactManager instance() {
		return INSTANCE;
	}

	/** Ready once a user is logged in. */
	public boolean isUserDataReady() {
		return IMLoginManager.instance().getLoginId() != 0;
	}
}
