/*
 * Holds a member's id and username with getters only; NewApprovalFragment reads it from selection
 * results as the approver or as cc members.
 */
package com.brivazo.tt.ui.entity;

import java.io.Serializable;

public class MemberData implements Serializable {

	private int id;
	private String username;

	public int getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

}
