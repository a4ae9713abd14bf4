/*
 * Stores a tree in which every node holds optional text and an ordered child list, and converts it
 * to and from a brace text form such as root{a{1}b{2}}. parse reads the text before the first open
 * brace as the value. It splits what lies between that brace and the last close brace into child
 * slices, and the Node constructor parses each slice recursively; toBuffer writes the same shape
 * back. The key-value helpers store a key as a child whose single leaf child holds the value, and
 * the getters find such pairs by the first matching child value.
 */
package com.dalbetro.utils.core;

/**
 *
 * Simple hierarchical structure used in storing data.
 * Note that each node can have both value and a list of children
 */
public final class Node extends Item {
    private static TextBuilder openKey = new TextBuilder("&ooocb;");
    private static TextBuilder closeKey = new TextBuilder("&ooccb;");
    private TextBuilder value = null;
    private TextBuilder displayValue = null;

    private NodeList children;

    public Node() {
        children = new NodeList(4);
    }

    public Node(TextBuilder text) {
        this();
        parse(text);
    }

    private Node(String text) {
        this(new TextBuilder(text));
    }

    /**
     * Only the exact text "1" counts as true; null, "0", "true" and any other text are false.
     */
    private static boolean isTrue(TextBuilder value) {
        return (value != null && value.matches(new TextBuilder("1")));
    }

    public final TextBuilder getValue() {
        return value;
    }

    public final Node setInt(TextBuilder key, int value) {
        return setText(key, new TextBuilder("" + value));
    }
    public final Node setDouble(TextBuilder key, double value) {
        return setText(key, new TextBuilder(""+value));
    }

    public final void parse(TextBuilder text) {
        // Resetting the value and children first lets the same node be parsed again, e.g. by
        // assign or loadFrom, without keeping old content.
        value = null;
        displayValue = null;
        children.clear();
        try {
            // An empty text leaves the node empty; a null text throws inside the try, the catch
            // absorbs it, and the node is likewise left empty.
            if (text.length() != 0) {
                int openBracePos = text.indexOfOpenBrace();

                // Text without braces is a single leaf value, e.g. "42".
                if (openBracePos < 0) {
                    value = new TextBuilder(text);
                } else {
                    // The text before the first brace becomes the value, e.g. "root" from
                    // "root{a{1}}"; it is empty when the text starts with a brace.
                    value = new TextBuilder(text, 0, openBracePos);

                    // Using the last close brace keeps every nested brace inside internalText; an
                    // open brace with no close brace anywhere keeps only the value.
                    int closeBracePos = text.lastIndexOfCloseBrace();

                    if (closeBracePos >= 0) {
                        TextBuilder internalText = new TextBuilder(text, openBracePos + 1, closeBracePos - openBracePos - 1);
                        int len = internalText.length();
                        int lastNonspaceCharacterPos = len - 1;

                        //~ Going through each child in this node "{...}"
                        /*
                         A, {B}, {C}, {D, {E}}, {F}
                         */
                        for (int startPos = 0; startPos < len; ) {
                            // Each pass finds the end of one top-level child by counting brace
                            // depth; nested content is left for the recursive parse of that
                            // child's slice.
                            int unbalancedBraceCount = 0;
                            // a child without a closing brace runs to the end of the text
                            lastNonspaceCharacterPos = len - 1;

                            for (int j = startPos; j < len; j++) {
                                //skipping an object "{...}"
                                char c = internalText.charAt(j);

                                if (c == '{') {
                                    unbalancedBraceCount++;
                                    continue;
                                } else if (c == '}') {
                                    // After a close brace the scan moves over spaces, tabs and
                                    // line breaks, so that whitespace ends the current child
                                    // rather than starting the next.
                                    for (; j + 1 < len; j++) {
                                        char c2 = internalText.charAt(j + 1);

                                        if (c2 == '\n' || c2 == '\r' || c2 == ' ' || c2 == '\t') {
                                            //going to the last position whe the type is separated by
                                            //spaces
                                            continue;
                                        }
                                        break;
                                    }
                                    unbalancedBraceCount--;

                                    if (unbalancedBraceCount != 0) {
                                        //there are still some close braces left
                                        continue;
                                    }
                                } else {
                                    continue;
                                }

                                // The child ends at the close brace that brings the depth back to
                                // zero, plus any whitespace skipped after it.
                                lastNonspaceCharacterPos = j;
                                break;
                            }

                            // Example: internalText "a{1}b{2}" gives the slices "a{1}" (0..3) and
                            // "b{2}" (4..7), each a child with value a or b and one leaf. Text
                            // with no brace left in it runs to the end of internalText, so "1"
                            // yields a single leaf.
                            TextBuilder s = new TextBuilder(internalText, startPos, lastNonspaceCharacterPos - startPos + 1);
                            Node child = new Node(s);
                            addChildNode(child);
                            startPos = lastNonspaceCharacterPos + 1;
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public final void assign(Item _item) {
        // If the item's toBuffer returns null, as Item's default does, parse meets the null and
        // the node ends up empty.
        parse(_item.toBuffer());
    }

    public final Node child(int _index) {
        return (Node) children.get(_index);
    }

    public final int childCount() {
        return children.size();
    }

    public final TextBuilder getSingleValue(){
        TextBuilder result = null;

        // A value comes back only for exactly one child that is itself a leaf, e.g. "w{5}" gives
        // "5", while "w{a{1}}" gives null.
        if (children.size() == 1){
            Node n = (Node) children.get(0);

            if (n != null && n.children.size() == 0) //we have only 1 value,
                //no hierarchy
                result = n.value;
        }

        return result;
    }


    /**
     * Searches for direct child by value and returns the single value of the child
     * @param key key of the node
     * @return returns first children's value that stored in the value. Null if node with the given valus is not found
     */
    public final TextBuilder getChildValueOf(TextBuilder key) {
        Node node = findChildByValue(key);

        return (node == null) ? null : node.getSingleValue();
    }


    public final TextBuilder getChildValue(String key) {
        Node node = findChild(key);

        return (node == null) ? null : node.getSingleValue();
    }



    /**
     * Builds key{text} and returns the key child; both texts are parsed, so braces inside either
     * become structure. E.g. setInt("w", 5) adds "w{5}", which getChildInt("w") reads back as 5.
     */
    public final Node setText(TextBuilder key, TextBuilder text) {
        Node n = addChildByText(key);
        n.addChildByText(text);
        return n;
    }

    public final Node setBoolean(TextBuilder key, boolean val) {
        return setText(key, (val ? new TextBuilder("1"): new TextBuilder("0")));
    }

    public final Node addChildByText(TextBuilder text) {
        Node child = new Node(text);
        addChildNode(child);
        return child;
    }

    public final Node addChild(String text) {
        Node child = new Node(text);
        addChildNode(child);
        return child;
    }

    public final Node addChildNode(Node node) {
        children.add(node);
        return node;
    }

    public final Node findChild(String key) {
        return findChildByValue(new TextBuilder(key));
    }

    /**
     * searches for direct child with given key in the value attribute
     * @param key
     * @return Node that has given key in value attribute. NULL if node is not found
     */
    public final Node findChildByValue(TextBuilder key) {
        Node result = null;
        int lim = children.size();

        // A linear scan that stops at the first match, so a duplicate key added later by setText
        // stays hidden behind the earlier one.
        for(int i = 0; i<lim; i++) {
            Node c = child(i);
            if (c.value != null && c.value.matches(key)) {
                result = c;
                break;
            }
        }

        return result;
    }

    @Override
    public final boolean matches(Item _other) {
        // Nodes match when their serialized texts are equal, so NodeList.contains and indexOf find
        // nodes by content.
        if (_other instanceof Node) //only if we compare with the same attributes
            return _other.toBuffer().matches(toBuffer());

        return false;
    }

    @Override
    public final TextBuilder toBuffer() {
        // displayValue, when set, is written instead of value; children follow inside braces with
        // no separator between them.
        TextBuilder sb = new TextBuilder(1000);

        if (value != null) {
            sb.append((displayValue != null)? displayValue:value);
        }

        int lim = children.size();
        if (!children.isEmpty()) {
            sb.append(new TextBuilder('{'));

            for(int i = 0; i<lim; i++) {
                Node c = i<lim ? child(i): null;
                sb.append(c.toBuffer());
            }

            sb.append(new TextBuilder('}'));
        }

        return sb;
    }

    @Override
    public final void loadFrom(Node _node) {
        if (_node != null) {
            // Mirrors saveTo: the node saved as _node's first child is serialized and parsed
            // again, so this node gets its own copy of that content.
            if (_node.children.size() > 0) {
                Node root = _node.child(0);
                parse(root.toBuffer());
            }
        }
    }

    @Override
    public final void saveTo(Node _node) {
        // This node itself, not a copy, is attached, so later changes to it show up in _node.
        if (_node != null)
            _node.addChildNode(this);
    }

    @Override
    public final String toString() {
        return toBuffer().toString();
    }

    public final boolean isTrueValue() {
        return isTrue(getSingleValue());
    }

    public final boolean isChildTrue(TextBuilder key) {
        TextBuilder s = getChildValueOf(key);
        return isTrue(s);
    }

    public final int getChildInt(TextBuilder key) {
        int result = 0;
        TextBuilder s = getChildValueOf(key);

        // Returns 0 when the key or its single value is missing; non-numeric text makes
        // Integer.parseInt throw NumberFormatException.
        if (s != null)
            result = s.toInt();

        return result;
    }
    public final double getChildDouble(TextBuilder key) {
        double result = 0;
        TextBuilder s = getChildValueOf(key);

        // Same rule as getChildInt: 0 when missing, and Double.parseDouble throws on text that is
        // not a number.
        if (s != null)
            result = s.toDouble();

        return result;
    }

    /**
     * Returns whether the node does not have any children or value
     */
    public final boolean isEmpty() {
        return (value == null || value.length() <= 0) && children.size() <= 0;
    }
}
