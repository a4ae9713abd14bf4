package com.dalbetro.solitaire.cards;

import com.dalbetro.utils.core.Item;
import com.dalbetro.utils.core.ItemFactory;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.NodeList;
import com.dalbetro.utils.core.TextBuilder;

/**
 * A typed list of game actions.
 * 
 */

public final class ActionList extends Item implements ItemFactory {
	private static final TextBuilder typeKey = new TextBuilder("type");
	private static final TextBuilder actualKey = new TextBuilder("actual");
	/**
	 * -1 marks a list for which no move was made; handleMove and undo both rely on it.
	 */
	private int type = -1;
	private NodeList actions;

	public ActionList() {
		actions = new NodeList(10);
		actions.setFactory(this);
	}

	public ActionList(int type) {
		this();
		this.type = type;
	}

	/**
	 * Returns type.
	 */
    public final int getType() {
		return type;
	}

	/**
	 * Returns action by index into list.
	 * 
	 * @param index
	 * @return instance of GameAction.
	 */
    public final GameAction getAction(int index) {
		return (GameAction) actions.get(index);
	}

	@Override
	/**
	 * Creates game action.
	 * @param list the list being loaded.
	 * @return a new game action if the list is this action list, else null.
	 */
    public final Item create(NodeList list) {
		// Loaded entries are always created as MoveAction, whatever kind of action was added
		// before saving.
		return list == actions ? new MoveAction() : null;
	}

	/**
	 * Adds action to the list.
	 * 
	 * @param action
	 *            instance of game action object; ignored if null.
	 */
    public final void add(GameAction action) {
		if (action != null) {
			actions.add(action);
		}
	}

	@Override
	/**
	 * Reads in stored values from node.
	 * @param        node       Key/value pair in a tree structure.
	 */
    public final void loadFrom(Node node) {
		// A null node keeps both type and actions; otherwise existing actions are dropped before
		// the saved ones are read.
		if (node != null) {
			type = node.getChildInt(typeKey);
			actions.clear();
			actions.loadFrom(node.findChildByValue(actualKey));
		}
	}

	/**
	 * Sets type to 4.
	 */
	
	public final void markGameEnded() {
		type = 4;
	}

	/**
	 * Get list size.
	 * 
	 * @return list size.
	 */
    public final int size() {
		return actions.size();
	}

	@Override
	/**
	 * Adds value elements to node.
	 * @param        node       Key/value pair in a tree structure.
	 */
    public final void saveTo(Node node) {
		if (node != null) {
			node.setInt(typeKey, type);
			// Actions go under a child named "actual", the same key loadFrom reads.
			Node actualNode = node.addChildByText(actualKey);
			actions.saveTo(actualNode);
		}
	}

}
