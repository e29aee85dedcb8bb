/*
 * Mutable serializable log record with id and type as ints and period and text as strings.
 * LogAdapter uses type as its label index from 0 to 3 and shows end only when type is not 1.
 */
package com.brivazo.tt.ui.entity;

import java.io.Serializable;

public class LogData implements Serializable {

	private int id, type;
	private String start, end, content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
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

	public void setType(int type) {
		this.type = type;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
