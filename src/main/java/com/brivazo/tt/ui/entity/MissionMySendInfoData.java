/*
 * Holds one mission sent by the user through getters only: id, status and days as ints, and the
 * sender's avatar, name and job with created, title, content and end as strings. The class never
 * assigns these fields.
 */
package com.brivazo.tt.ui.entity;

import java.io.Serializable;

public class MissionMySendInfoData implements Serializable {

	private int id, status, days;
	private String avatar, name, job, created, title, content, end;

	public int getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public int getDays() {
		return days;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getName() {
		return name;
	}

	public String getJob() {
		return job;
	}

	public String getCreated() {
		return created;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getEnd() {
		return end;
	}

}
