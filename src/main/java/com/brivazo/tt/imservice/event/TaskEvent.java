/*
 * Event holder for one TaskData, set in the constructor and replaceable through the setter
 * afterwards.
 */
package com.brivazo.tt.imservice.event;

import com.brivazo.tt.ui.entity.TaskData;

public class TaskEvent {
	private TaskData taskData;

	public TaskEvent(TaskData taskData) {
		super();
		this.taskData = taskData;
	}

	public TaskData getTaskData() {
		return taskData;
	}

	public void setTaskData(TaskData taskData) {
		this.taskData = taskData;
	}
	
	
	
}
