/*
 * Holds a task's id, title and content with plain getters and setters, so it can be filled field
 * by field; no value is checked.
 */
package com.brivazo.tt.ui.entity;

import java.io.Serializable;

public class TaskData implements Serializable {

	private int id;
	private String title, content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
