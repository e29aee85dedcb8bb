/*
 * Holds a project's id and name with a check flag, which is the only field that can change after
 * construction. The no-argument constructor leaves id 0, name null and check false.
 */
package com.brivazo.tt.ui.entity;

import java.io.Serializable;

public class ProjectData implements Serializable {

	private int id;
	private String name;
	private boolean check;

	public ProjectData() {

	}

	public ProjectData(int id, String name, boolean check) {
		this.id = id;
		this.name = name;
		this.check = check;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

}
