/*
 * Serializable holder of one approval's id, type, status and text; status can be read but has no
 * setter.
 */
package com.brivazo.tt.ui.entity;

import java.io.Serializable;

public class ApprovalData implements Serializable {

	private int id, type, status;
	private String content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
