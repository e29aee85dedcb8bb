/*
 * Getter-only record of a log's full details: id and type, plus time, period, content, plan,
 * recipient name and copy list as strings that are null when unset.
 */
package com.brivazo.tt.ui.entity;

import java.io.Serializable;

public class LogDetailData implements Serializable {

	private int id, type;
	private String created, start, end, content, plan, to_name, copyfor;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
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

	public String getPlan() {
		return plan;
	}

	public String getTo_name() {
		return to_name;
	}

	public String getCopyfor() {
		return copyfor;
	}

}
