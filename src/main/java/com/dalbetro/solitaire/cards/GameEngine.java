package com.dalbetro.solitaire.cards;

import com.dalbetro.utils.core.Item;
import com.dalbetro.utils.core.ItemFactory;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.NodeList;
import com.dalbetro.utils.core.Stopwatch;
import com.dalbetro.utils.core.TextBuilder;

/**
 * Holds logic, progress and state of a single game instance.
 * 
 */

public abstract class GameEngine extends Item implements ItemFactory {
	private static TextBuilder scoreKey = new TextBuilder("score");
	private static TextBuilder timeKey = new TextBuilder("time");
	private static TextBuilder wonKey = new TextBuilder("won");
	private static TextBuilder stoppedKey = new TextBuilder("stopd");
	private static TextBuilder actionHistoryKey = new TextBuilder("acthist");
	private static TextBuilder cardSetKey = new TextBuilder("cardset");
	protected Card sourceDeck = null;
	private NodeList columns = null;
	private NodeList history = null;
	protected int score = 0;
	protected Stopwatch timer = new Stopwatch();
	protected boolean stopped = true;
	protected boolean won = false;
	protected int finalScore = 0;
	protected double finalTime = 0;

	/**
	 * Always twenty columns, indexed 0 to 19, each preallocated for ten cards. getGameInfo is called
	 * here, before any subclass field initializers have run.
	 */
	public GameEngine() {
		NodeList temp = new NodeList(20);
		for (int i = 0; i < 20; ++i) {
			temp.add(new Card(getGameInfo(), 10, i));
		}
		columns = temp;
		columns.setFactory(this);
		history = new NodeList(52);
		history.setFactory(this);
		timer.reset();
	}

	/** Returns column identified by pos. */
	public final Card getPile(int pos) {
		// Returns null outside 0 to 19.
		return pos >= 0 && pos < 20 ? (Card) columns.get(pos) : null;
	}

	/** Stops the timer, resets card actions and ends the game. */
	public final ActionList collectCards() {
		// Stops the timer, clears leftover card actions, then gathers the cards back; the returned
		// list is empty and typed as a move.
		timer.stop();
        String message = "Ending game; overall time=" + timer.getElapsedSeconds();
		
		resetCardActions();
		restoreDeck();
		return new ActionList(GameAction.SPACTIONTYPE_MOVE);
	}

	/**
	 * Makes a move from one column to another, if possible.
	 * 
	 * @param move
	 *            data structure holding all relevant move info
	 * @return the resulting actions; their type is -1 if no move was made.
	 */
    public final ActionList handleMove(MoveRequest move) {
		ActionList actions = buildAction(move);
        String message = "closest action of type " + actions.getType();

        // Type -1 means buildAction found no move, so nothing is applied or recorded.
        if (actions.getType() != -1) {
            for (int i = 0; i < actions.size(); ++i) {
                // Each action passes through adjustMove before it is applied, in list order.
                applyMove(adjustMove((MoveAction) actions.getAction(i)));
            }
            applyBatch(actions);
			// A winning move is not added to history, and undo refuses once won, so a won game
			// cannot be undone.
			if (!won) {
				history.add(actions);
				onStateChanged();
			}
		}
		return actions;
	}

	public NodeList getAllowedActions(int fromPos, int index) {
		String message = "Finding closest action fromPos " + fromPos + " and index " + index;

		// Returns the top card's action list, or null when the column is empty or that card has no
		// actions.
		Card from = getPile(fromPos);
		if (from.getCount() > 0) {
			NodeList moves = from.getTopCard().getActions();
			if (moves.size() > 0) {
				return moves;
			}
		}
		return null;
	}

	public abstract GameInfo getGameInfo();

	@Override
	/**
	 * Creates an element for the history list.
	 * @return      The instance, or null for any other list.
	 */
    public final Item create(NodeList list) {
		// Only the history list gets elements created on load.
		return list == history ? new ActionList() : null;
	}

	/**
	 * Called after the game's state has changed.
	 */
	protected abstract void onStateChanged();

	/**
	 * Override this method to do some extra processing after the actions of a
	 * move have been applied.
	 */
	protected void applyBatch(ActionList batch) {
	}

	protected void applyMove(MoveAction move) {
		Card src = getPile(move.getFromPos());
		// Moves every card from cardIndex to the top of the source; for example, source size 8 and
		// cardIndex 5 move three cards.
		getPile(move.getToPos()).moveCards(src, move.getCardIndex(),
				src.getCount() - move.getCardIndex(), move.isFlipped());
		score += move.getScore();
	}

	/**
	 * Builds the actions for the given move request.
	 * 
	 * @param move  the requested move.
	 * @return      the list of actions for the move.
	 */
	protected abstract ActionList buildAction(MoveRequest move);

	protected MoveAction adjustMove(MoveAction move) {
		return move;
	}

	@Override
	/**
	 * Reads in serialized game instance.
	 * @param        node       Represents the elements of a tree.
	 */
    public final void loadFrom(Node node) {
		// A null or empty node leaves the current game untouched.
		if (node != null && !node.isEmpty()) {
			readState(node);
			if (node != null) {
				int s = columns.size();
				for (int i = 0; i < s; ++i) {
					// Column nodes are named "cardset0" to "cardset19"; a missing one leaves that
					// column as it was.
					Node cardSet = node.findChild(cardSetKey.toString() + i);
					if (cardSet != null) {
						getPile(i).loadFrom(cardSet);
					}
				}
			}
			
			onStateChanged();
		}
	}

	/**
	 * Stops the timer unless the game is stopped.
	 */
	public final void pauseTimer() {
		// Has no effect once the game is stopped.
		if (!stopped) {
			timer.stop();
		}
	}

	protected void readState(Node node) {
		// History is cleared even when the node is null.
		history.clear();
		if (node != null) {
			// Generic Info.
			score = node.getChildInt(scoreKey);
			timer.setElapsedSeconds(node.getChildDouble(timeKey));
			won = node.isChildTrue(wonKey);
			stopped = node.isChildTrue(stoppedKey);

			history.loadFrom(node.findChildByValue(actionHistoryKey));
		}
	}

	/**
	 * Starts the timer unless the game is stopped.
	 */
	public final void resumeTimer() {
		if (!stopped) {
			timer.start();
		}
	}

	/**
	 * Keys written here must match those read in readState.
	 */
	protected void writeState(Node node) {
		// Generic Info.
		node.setInt(scoreKey, score);
		node.setDouble(timeKey, timer.getElapsedSeconds());
		node.setBoolean(wonKey, won);
		node.setBoolean(stoppedKey, stopped);

		Node historyNode = node.addChildByText(actionHistoryKey);
		history.saveTo(historyNode);
	}

	/**
	 * Writes out state to a persisted storage.
	 * 
	 * @param           node        	Represents the elements of a tree.
	 */
	@Override
    public final void saveTo(Node node) {
		if (node != null) {
			writeState(node);
			if (node != null) {
				int s = columns.size();
				for (int i = 0; i < s; ++i) {
					Node cardSet = node.addChild(cardSetKey.toString() + i);
					getPile(i).saveTo(cardSet);
				}
			}

		}
	}

	public abstract GameType getGameType();

	/**
	 * Stops timer and marks the game as stopped.
	 */
	public final void finishGame() {
		timer.stop();
		// Marks the game stopped, so pauseTimer and resumeTimer do nothing until stopped is
		// cleared.
		stopped = true;
	}

	/**
	 * Undoes the last performed move.
	 * 
	 * @return the undo actions, or an action list of type -1 if nothing
	 *         could be undone.
	 */
    public final ActionList undo() {
		ActionList r = null;
		// Nothing is undone when history is empty or the game is won; the returned list then has
		// type -1.
		if (history.size() > 0 && !won) {
            r = new ActionList(GameAction.SPACTIONTYPE_UNDO);
			// Undoes each action of the last move in reverse order.
			ActionList oldAction = (ActionList) history.removeLast();
			for (int i = oldAction.size() - 1; i >= 0; --i) {
				GameAction action = oldAction.getAction(i);
				if (!(action instanceof MoveAction)) {
	                String message = "Unable to undo played action; not Game Action but instead" + action.getClass().getCanonicalName();

				} else {
					MoveAction move = adjustMove((MoveAction) action);
                    		// The moved cards now sit on top of the target, so they start at
                    		// target size minus cardNum; for example, 7 cards and cardNum 3 give
                    		// index 4.
                    		MoveRequest newMove = new MoveRequest(move.getToPos(), move.getFromPos(), getPile(move.getToPos()).getCount() - move.getCardCount());
					// The negated score cancels what the move added once applyMove runs.
					MoveAction undo = new MoveAction(move.getType(), newMove, move.getCardCount(), move.isFlipped(), -move.getScore());
                    String message = "Undoing action fromPos " + undo.getFromPos() + " toPos " + undo.getToPos() + " fromCardIndex: " + undo.getCardIndex() + " and cardNum " + undo.getCardCount();

                    applyMove(undo);
					r.add(undo);
				}
			}
			// Undo costs two points on top of the reversal: a +5 move followed by undo leaves the
			// score 2 below where it started.
			score -= 2;
			onStateChanged();
		} else {
			r = new ActionList(-1);
		}
		return r;
	}

	/**
	 * Notifies a state change and returns a hint action.
	 * 
	 * @return a new hint action list.
	 */
	public final ActionList restoreAction() {
		onStateChanged();
		return new ActionList(GameAction.SPACTIONTYPE_STOCK_TO_WASTE_TOGGLE);
	}

	public final void resetScore() {
		score = 0;
		timer.reset();
	}

	/**
	 * Returns the sorted form of the given list.
	 * 
	 * @return the result of sorting the list.
	 */
	
	public static NodeList sortActions(NodeList list) {
		return list.sort();
	}

	/**
	 * Whether history is empty or not.
	 * 
	 * @return Whether history is empty or not.
	 */
    public final boolean isAtStart() {
		return history.size() <= 0;
	}

	/**
	 * Returns time in seconds.
	 * 
	 * @return time in seconds.
	 */
    public final double getTime() {
		// Once won, the stored final time is returned instead of the live timer.
		return !won ? timer.getElapsedSeconds() : finalTime;
	}

	/**
	 * Returns the final score if won, otherwise the score based on moves.
	 * 
	 * @return the current score.
	 */
    public final int getScore() {
		// Once won, the stored final score is returned instead of the move-based score.
		return !won ? calculateScore() : finalScore;
	}

	/**
	 * Returns the score set when the game was won.
	 * 
	 * @return the final score.
	 */
	public final int getFinalScore() {
		return finalScore;
	}

	/** Gets the id of the game type, the index of its score column. */
	public abstract int getGameTypeId();

	/**
	 * Returns the score based on the moves made so far.
	 * 
	 * @return current score based on moves.
	 */
	public abstract int calculateScore();

	/**
	 * Returns stop flag.
	 * 
	 * @return stop flag.
	 */
    public final boolean isFinished() {
		return stopped;
	}

	/**
	 * Returns whether the game timer runs.
	 * 
	 * @return true while the timer runs, false while it is stopped.
	 */
    public final boolean isTimerRunning() {
		return !timer.isStopped();
	}

	/**
	 * Returns won flag.
	 * 
	 * @return won flag.
	 */
    public final boolean isWon() {
		return won;
	}

	public abstract ActionList newGame();

	/**
	 * Called when the game ends, after the card actions have been reset.
	 */
	protected abstract void restoreDeck();
	
	protected final void clearPiles() {
		for (int i = 0; i < 20; ++i) {
			getPile(i).clearCards();
		}
	}

	protected final void resetCardActions() {
		int s = columns.size();
		for (int i = 0; i < s; ++i) {
			getPile(i).resetCardActions();
		}
	}

	protected final void clearHistory() {
		history.clear();
	}

}
