package com.dalbetro.solitaire.table;

import com.dalbetro.utils.Action;

/**
 * Runs refreshAll on the board when the action fires.
 */
final class StartAnimationAction extends Action{

	private SolitaireBoard _controller;
	
	StartAnimationAction(SolitaireBoard controller){
		_controller = controller;
	}
	
	@Override
	protected final void run(){
		_controller.refreshAll();
	}
}
