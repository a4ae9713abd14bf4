/*
 * Wraps a StringBuilder as an Item so that text can sit in Nodes and NodeLists, with helpers for
 * brace lookup, substring copying, replacement, number parsing and UTF-8 byte conversion. Equality
 * through matches is exact and case-sensitive. toBuffer returns this same object, so changes made
 * to its result alter this builder.
 */
package com.dalbetro.utils.core;

import java.io.UnsupportedEncodingException;

public final class TextBuilder extends Item {
	private StringBuilder buffer;
	

	public TextBuilder(TextBuilder textBuilder, int offset, int count) {
		// Copies count characters starting at offset, e.g. ("root{a}", 0, 4) gives "root"; a range
		// outside the text makes substring throw.
		this(new TextBuilder(textBuilder.buffer.substring(offset, offset+count)));
	}
	
	public TextBuilder(String value) {
		buffer = new StringBuilder(value);
	}

	public TextBuilder(byte[] bytes) {
		try {
			// Decodes the bytes as UTF-8, and falls back to the platform default charset only if
			// UTF-8 is reported as unsupported.
			buffer = new StringBuilder(new String(bytes, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			buffer = new StringBuilder(new String(bytes));
		}
	}

	public TextBuilder(int capacity) {
		buffer = new StringBuilder(capacity);
	}

	public TextBuilder(TextBuilder _t) {
		buffer = new StringBuilder(_t.toString());	
	}

	public TextBuilder(char c) {
		buffer = new StringBuilder(String.valueOf(c));
	}

	public TextBuilder(CharSequence s) {
		buffer = new StringBuilder(s);
	}

	public TextBuilder() {
		this(10);
	}
	
	public final int length() {
		return buffer.length();
	}

	public final int toInt() {
		// Parses the whole text, so surrounding spaces or any non-digit characters throw
		// NumberFormatException.
		return Integer.parseInt(new String(buffer));
	}

	public final char charAt(int _index){
		return buffer.charAt(_index);
	}
	
	public final TextBuilder appendString(String _text) {
		if (_text != null)
			buffer.append(_text);
		
		return this;
	}
	
	public final int indexOfOpenBrace() {
		return buffer.indexOf(String.valueOf('{'));
	}
	
	public final int lastIndexOfCloseBrace() {
		return buffer.lastIndexOf(String.valueOf('}'));
	}
	
	public final boolean startsWith(String _str) {
		return buffer.toString().startsWith(_str);
	}
	
	public final int indexOf(String _str) {
		return buffer.indexOf(_str);
	}
	
	public final int replaceAll(TextBuilder _from, TextBuilder _to) {
		int startIndex = 0;
		int count = 0;
		
		if (_from == null || _to == null)
			return count;
		
		int lenTo = _to.length();
		int lenFrom = _from.length();
		
		
		// An empty pattern replaces nothing.
		for(int i=0; lenFrom>0;){
			// Each search resumes after the inserted text, so a replacement that contains the
			// pattern is never scanned again. E.g. "aXbX" with X replaced by YY becomes "aYYbYY"
			// and the method returns 2.
			i = buffer.indexOf(_from.toString(), startIndex);
			if (i < 0)
				break;
			
			buffer.replace(i, i+lenFrom, _to.toString());
			
			startIndex = i+lenTo;
			count++;
		}
		
		return count;
	}

	/**
	 * appends text of given item
	 * @param _t item to append
	 * @return TextBuilder as result of the operation (self)
	 */
	public final TextBuilder append(TextBuilder _t) {
		if (_t != null)
			buffer.append(_t.toString());
		return this;
	}

	
	@Override
	public final void assign(Item _item) {
		// Copies the item's toString, so assigning a Node stores its serialized brace form.
		buffer = new StringBuilder(_item.toString());
	}
	
	public final boolean sameText(TextBuilder _t, boolean _ignoreCase) {
		if (_ignoreCase)
			return _t.toString().equalsIgnoreCase(toString());
		else
			return _t.toString().equals(toString());
	}

	@Override
	public final boolean matches(Item _other) {
		if (_other != null && (_other instanceof TextBuilder)) 
			return sameText((TextBuilder)_other, false);

		return false;
	}
	
	@Override
	public final TextBuilder toBuffer() {
		return this;
	}

	@Override
	public final void loadFrom(Node node) {
		// Takes only the node's own value, not its children.
		if (node != null)
			assign(node.getValue());
	}

	@Override
	public final void saveTo(Node _node) {
		if (_node != null)
			_node.addChildByText(this);
	}

	@Override
	public final String toString() {
		return buffer.toString();
	}
	
	public final byte[] toBytes() {
		try {
			// Encodes as UTF-8, matching the byte constructor, with the platform default charset
			// as the fallback.
			return buffer.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return buffer.toString().getBytes();
		}
	}
	
	public final double toDouble() {
		return Double.parseDouble(new String(buffer));
	}
}
