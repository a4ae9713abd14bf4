/*
 * Does no work itself; refresh fires the start and finish chaining hooks at once.
 */
package com.dalbetro.utils.core;

final class SimpleTask extends Task {
	@Override
	public final void refresh() {
		onStart();
		onFinish();
	}
}
