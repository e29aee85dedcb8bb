/*
 * Carries a single SimpleInfoData as an event object. The constructor stores it, and the setter
 * can swap in another instance later.
 */
package com.brivazo.tt.imservice.event;

import com.brivazo.tt.ui.entity.SimpleInfoData;

public class RegisterEvent {
	private SimpleInfoData simpleInfoData;

	public RegisterEvent(SimpleInfoData simpleInfoData) {
		super();
		this.simpleInfoData = simpleInfoData;
	}

	public SimpleInfoData getSimpleInfoData() {
		return simpleInfoData;
	}

	public void setSimpleInfoData(SimpleInfoData simpleInfoData) {
		this.simpleInfoData = simpleInfoData;
	}
	
	
	
}
