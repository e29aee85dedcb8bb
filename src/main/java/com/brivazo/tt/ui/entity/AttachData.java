/*
 * Serializable holder of one attachment URL, readable but never set here.
 */
package com.brivazo.tt.ui.entity;

import java.io.Serializable;

public class AttachData implements Serializable {

	private String url;

	public String getUrl() {
		return url;
	}

}
