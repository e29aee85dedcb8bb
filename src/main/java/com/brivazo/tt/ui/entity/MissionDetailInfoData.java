/*
 * Holds one mission's details through getters only. The numeric fields are id, uid, level, status,
 * bosshead and projectid. The text fields are title, created, content, end_time, project_name,
 * bosshead_name and members. end is held as a long beside the separate string end_time, and
 * members is a single String rather than a list. The class never assigns its fields itself.
 */
package com.brivazo.tt.ui.entity;

import java.io.Serializable;

public class MissionDetailInfoData implements Serializable {

	private int id, uid, level, status, bosshead, projectid;
	private long end;
	private String title, created, content, end_time, project_name, bosshead_name, members;

	public int getId() {
		return id;
	}

	public int getUid() {
		return uid;
	}

	public int getLevel() {
		return level;
	}

	public int getStatus() {
		return status;
	}

	public int getBosshead() {
		return bosshead;
	}

	public int getProjectid() {
		return projectid;
	}

	public long getEnd() {
		return end;
	}

	public String getTitle() {
		return title;
	}

	public String getCreated() {
		return created;
	}

	public String getContent() {
		return content;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getProject_name() {
		return project_name;
	}

	public String getBosshead_name() {
		return bosshead_name;
	}

	public String getMembers() {
		return members;
	}

}
