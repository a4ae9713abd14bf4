/*
 * Timer that calls notifyListener on its AdController at every tick, so the controller's listener
 * gets onAdFinished.
 */
package com.dalbetro.utils.ads;

import com.dalbetro.utils.RepeatingTimer;

final class RefreshTimer extends RepeatingTimer {

	private AdController controller;
	
	RefreshTimer(AdController controller, float time) {
		
		super(time, false);
		this.controller = controller;
	}

	@Override
	public void onTick() {
		controller.notifyListener();
	}
}
