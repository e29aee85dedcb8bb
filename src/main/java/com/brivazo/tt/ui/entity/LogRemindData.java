/*
 * Holds one log reminder as fields with getters only: id, type, sender avatar and name, and
 * created, start, end and content as strings. Nothing in the class assigns the fields.
 */
package com.brivazo.tt.ui.entity;

import java.io.Serializable;

public class LogRemindData implements Serializable {

	private int id, type;
	private String from_avatar, from_name, created, start, end, content;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getFrom_avatar() {
		return from_avatar;
	}

	public String getFrom_name() {
		return from_name;
	}

	public String getCreated() {
		return created;
	}

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}

	public String getContent() {
		return content;
	}

}
