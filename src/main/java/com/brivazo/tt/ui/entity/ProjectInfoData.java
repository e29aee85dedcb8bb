/*
 * Holds a project's id and name with getters only; nothing here sets them.
 */
package com.brivazo.tt.ui.entity;

import java.io.Serializable;

public class ProjectInfoData implements Serializable {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
