package com.dalbetro.utils.core;

/**
 * Creates item in NodeList
 * 
 *
 */
public interface ItemFactory {
	
	/**
	 * Returns a blank item that NodeList then fills through loadFrom or assign.
	 */
	public Item create(NodeList ownerNodeList);
	
}
