/*
 * Holds a sender's id, name and avatar with getters only; the class never assigns these fields.
 */
package com.brivazo.tt.ui.entity;

import java.io.Serializable;

public class SenderData implements Serializable {

	private int id;
	private String name, avatar;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

}
