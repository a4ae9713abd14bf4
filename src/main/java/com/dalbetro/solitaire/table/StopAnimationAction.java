/*
 * A runnable task that calls updateAllSets on the board it was given when it runs.
 */
package com.dalbetro.solitaire.table;

import com.dalbetro.utils.RunnableTask;

final class StopAnimationAction extends RunnableTask{

	private SolitaireBoard _controller;
	
	StopAnimationAction(SolitaireBoard controller){
		_controller = controller;
	}
	
	@Override
	protected final void run(){
		_controller.updateAllSets();
	}
}
