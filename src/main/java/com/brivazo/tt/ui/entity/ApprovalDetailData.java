/*
 * Getter-only serializable holder of an approval's full details: ids, type and status as ints, and
 * time, leave period, total, content, recipient name and copy list as strings. Unset strings read
 * as null and unset ints as zero.
 */
package com.brivazo.tt.ui.entity;

import java.io.Serializable;

public class ApprovalDetailData implements Serializable {

	private int id, type, status, toid;
	private String created, leave_start, leave_end, total, content, to_name, copyfor;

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

	public String getCreated() {
		return created;
	}

	public String getLeave_start() {
		return leave_start;
	}

	public String getLeave_end() {
		return leave_end;
	}

	public String getTotal() {
		return total;
	}

	public String getContent() {
		return content;
	}

	public String getTo_name() {
		return to_name;
	}

	public String getCopyfor() {
		return copyfor;
	}

}
