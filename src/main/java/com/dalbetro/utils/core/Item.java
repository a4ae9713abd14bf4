package com.dalbetro.utils.core;

/**
 * Pure class, the parent for all classes in the framework. Each subclass is responsible for:
 * 1) parse/transform itself from a Node and save itself to a Node
 * 2) compare with other items with the same class.
 * 
 *
 */
public abstract class Item {
	public void assign(Item _item) {}
	
	/**
	 * 
	 * Checks if this item equals to the other item. The equality depends on the implementation
	 */
	public boolean matches(Item _other) {
		// Default equality is identity.
		return this == _other;
	}
	
	/**
	 * null means the item has no text form.
	 */
	public TextBuilder toBuffer() {
		return null;
	}
	
	/**
	 * Parse from the given node. Do nothing if the parsing is not supported 
	 * @param node
	 */
	public void loadFrom(Node node) {
		//do nothing
	}
	
	/**
	 * compares this item with the given item. 
	 * 0 is returned if both items are the same; greater than 0 if this item is bigger than the given item and less than 0 
	 * if this item is smaller than the given item.
	 */
	
	public int compareTo(Item _other) {
		// By default all items compare equal, so sorting leaves the order unchanged.
		return 0;
	}
	
	public void saveTo(Node _node) {}//do nothing
	
	
	@Override
	public boolean equals(Object o) {
		// Routes equals through matches, so list searches follow each subclass's own equality
		// rule.
		return (o instanceof Item) ? matches((Item)o) : false;
	}
}
