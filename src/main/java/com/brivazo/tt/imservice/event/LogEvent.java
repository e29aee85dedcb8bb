/*
 * Carries one LogData through EventBus from where a log is created to the subscribers of LogEvent.
 */
package com.brivazo.tt.imservice.event;

import com.brivazo.tt.ui.entity.LogData;

/**
 * Posted on EventBus when a log written for a chat peer has been created.
 */
public class LogEvent {
	private LogData logData;

	public LogEvent(LogData logData) {
		this.logData = logData;
	}

	public LogData getLogData() {
		return logData;
	}
}
