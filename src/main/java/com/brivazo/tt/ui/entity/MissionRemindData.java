/*
 * Holds one mission reminder through getters only: id, level and days as ints, and avatar, name,
 * job, created, title, content and end as strings. It differs from MissionMySendInfoData only in
 * carrying level where that class has status.
 */
package com.brivazo.tt.ui.entity;

import java.io.Serializable;

public class MissionRemindData implements Serializable {

	private int id, level, days;
	private String avatar, name, job, created, title, content, end;

	public int getId() {
		return id;
	}

	public int getLevel() {
		return level;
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
