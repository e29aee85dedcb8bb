/*
 * Wraps one ApprovalData so it can be passed around as a single event object; the data can be
 * replaced after construction.
 */
package com.brivazo.tt.imservice.event;

import com.brivazo.tt.ui.entity.ApprovalData;

public class ApprovalEvent {
	private ApprovalData approvalData;

	public ApprovalEvent(ApprovalData approvalData) {
		super();
		this.approvalData = approvalData;
	}

	public ApprovalData getApprovalData() {
		return approvalData;
	}

	public void setApprovalData(ApprovalData approvalData) {
		this.approvalData = approvalData;
	}
	
	
}
