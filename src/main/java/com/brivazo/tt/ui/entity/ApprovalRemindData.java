/*
 * Getter-only record of an approval notice: ids, type, status and target as ints, plus the
 * sender's avatar, name and job, the time and the text as strings.
 */
package com.brivazo.tt.ui.entity;

import java.io.Serializable;

public class ApprovalRemindData implements Serializable {

	private int id, type, status, toid;
	private String from_avatar, from_name, from_job, created, content;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public int getToid() {
		return toid;
	}

	public String getFrom_avatar() {
		return from_avatar;
	}

	public String getFrom_name() {
		return from_name;
	}

	public String getFrom_job() {
		return from_job;
	}

	public String getCreated() {
		return created;
	}

	public String getContent() {
		return content;
	}

}
