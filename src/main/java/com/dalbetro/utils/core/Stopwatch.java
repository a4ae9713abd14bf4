/*
 * Accumulates running time in seconds across start and stop cycles: elapsedSeconds keeps finished
 * spans and startTime marks a running one.
 */
package com.dalbetro.utils.core;

import java.util.Date;

/**
 * Measures elapsed time in seconds
 * 
 *
 */
public final class Stopwatch extends Item {
	private double elapsedSeconds = 0;
	private Date startTime = null;

	
	public final void setElapsedSeconds(double _seconds) {
		elapsedSeconds = _seconds;
	}
	
	public final void start() {
		// Folds any running span into the total instead of resetting it, e.g. run 2 s, stop, then
		// 3 s running reads 5.
		stop();
		startTime = new Date();
	}
		
	public final void reset() {
		elapsedSeconds = 0;
		if (startTime != null)
			startTime = null;
	}
	
	public final void stop() {
		if (startTime != null) {
			elapsedSeconds = getElapsedSeconds();
			startTime = null;
		}
	}
	
	public final double getElapsedSeconds() {
		if (startTime != null) {
			long dif = System.currentTimeMillis()-startTime.getTime();
			// Milliseconds since start are divided by 1000 and added, e.g. 1500 ms adds 1.5.
			return elapsedSeconds + dif/1000d;
		} else
			return elapsedSeconds;
	}

	public final boolean isStopped() {
		return startTime == null;
	}
}
