/*
 * Getter-only record of one comment's sender name, avatar, text and time, all strings;
 * CommentAdapter shows each as given.
 */
package com.brivazo.tt.ui.entity;

import java.io.Serializable;

public class CommentDetailData implements Serializable {

	private String from_name, from_avatar, content, created;

	public String getFrom_name() {
		return from_name;
	}

	public String getFrom_avatar() {
		return from_avatar;
	}

	public String getContent() {
		return content;
	}

	public String getCreated() {
		return created;
	}

}
