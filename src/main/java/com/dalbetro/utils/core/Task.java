package com.dalbetro.utils.core;

/**
 * A task that can be chained to a next task. The next task is run when this one
 * starts (concurrent) or when it finishes.
 */
public abstract class Task extends Item {
	private boolean concurrent = false;
	private Task _nextTask = null;

	/**
	 * A concurrent chain starts the next task here, before this task's own work.
	 */
	protected void onStart(){
		String message = "Task started: _nextTask = "+_nextTask+" concurrent="+(concurrent ? "YES": "NO");
		
		if (_nextTask != null && concurrent){
			_nextTask.refresh();
		}
	}
	
	/**
	 * A sequential chain advances only here, so a task that never calls onFinish stops the chain.
	 */
	protected final void onFinish(){
		String message = "Task finished: _nextTask = "+_nextTask+" concurrent="+(concurrent ? "YES": "NO");
		
		if (_nextTask != null && !concurrent){
			_nextTask.refresh();
		}
	}
	
	public abstract void refresh();

	/**
	 * Appends at the end of the chain and never replaces a link. The previous tail becomes
	 * sequential.
	 */
	public final void setNextTask(Task task){
		Task tail;
		
		for(tail = this; tail._nextTask != null; tail = tail._nextTask);
		
		String message = "Setting next task "+task+" concurrent = NO";
		tail.concurrent = false;
		tail._nextTask = task;
	}
	
	public static Task createSimpleTask() {
		return new SimpleTask();
	}
}
