/*
 * A runnable task that calls refreshAll on the board it was given when it runs.
 */
package com.dalbetro.solitaire.table;

import com.dalbetro.utils.RunnableTask;

final class StartAnimationAction extends RunnableTask{

	private SolitaireBoard _controller;
	
	StartAnimationAction(SolitaireBoard controller){
		_controller = controller;
	}
	
	@Override
	protected final void run(){
		_controller.refreshAll();
	}
}
