package com.dalbetro.solitaire.cards;

import com.dalbetro.utils.core.Item;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.TextBuilder;

/**
 * A game action that moves cards from one column to another.
 * 
 */

public final class MoveAction extends GameAction implements MoveInfo {
	private static final TextBuilder actKey = new TextBuilder("act");
	private static final TextBuilder flipKey = new TextBuilder("flip");
	private static final TextBuilder cardNumKey = new TextBuilder("cnum");
	/**
	 * Starts as -1, -1, -1, the same unset values the getters fall back to.
	 */
	private MoveRequest move = new MoveRequest(-1, -1, -1);
	private boolean flipped = false;
	
	private int cardNum = 0;
	public final boolean isFlipped() {
		return flipped;
	}

	/**
	 * Returns number of cards involved in the action.
	 * 
	 * @return number of cards involved in the action.
	 */
    public final int getCardCount() {
		return cardNum;
	}

    public MoveAction() {
        // Leaves type and score at 0 so loadFrom can fill them from the save node.
        super((byte) 0);
	}

	public MoveAction(int type, MoveRequest request, int cardNum,
			boolean flipCard, int score) {
		// Field initializers run after this super call, so move already exists when the lines
		// below set it.
		super(type, score);
        int from = request.getFromPos();
        if (move != null) {
            move.setFromPos(from);
        }
        setToPos(request.getToPos());
        int cardIndex = request.getCardIndex();
        if (move != null) {
            move.setCardIndex(cardIndex);
        }
		flipped = flipCard;
		// How many cards to move.
		this.cardNum = cardNum;
	}

	@Override
	public final int getFromPos() {
		return move != null ? move.getFromPos() : -1;
	}

	public final void setToPos(int value) {
		if (move != null) {
			move.setToPos(value);
		}
	}

	@Override
	public final int getToPos() {
		return move != null ? move.getToPos() : -1;
	}

	@Override
	/**
	 * Indicates whether the given item describes the same move.
	 * @param        other       the item to compare with.
	 */
    public final boolean matches(Item other) {
		boolean r = false;
		// Any MoveInfo qualifies, so a MoveRequest can be matched against a stored action; type,
		// score and flip state are not compared.
		if (other != null && other instanceof MoveInfo) {
			MoveInfo otherMove = (MoveInfo) other;
			r = getFromPos() == otherMove.getFromPos()
					&& getToPos() == otherMove.getToPos()
					&& getCardIndex() == otherMove.getCardIndex();
		}
		return r;
	}

	@Override
	/**
	 * Reads in game action from save file node.
	 * @param        node       Represents the elements of a tree.
	 */
    public final void loadFrom(Node node) {
		if (node != null) {
			// The parent reads type and score from this same node; the move itself sits in the
			// "act" child.
			super.loadFrom(node);
			flipped = node.isChildTrue(flipKey);
			cardNum = node.getChildInt(cardNumKey);
			Node actNode = node.findChildByValue(actKey);
			move.loadFrom(actNode);
		}
	}

	@Override
	public final int getCardIndex() {
		return move != null ? move.getCardIndex() : -1;
	}

	@Override
	/**
	 * Saves game action to save file node.
	 * @param        node       Represents the elements of a tree.
	 */
    public final void saveTo(Node node) {
		if (node != null) {
			super.saveTo(node);
			node.setBoolean(flipKey, flipped);
			node.setInt(cardNumKey, cardNum);
			Node actNode = node.addChildByText(actKey);
			move.saveTo(actNode);
		}
	}

}
