/*
 * Holds an ordered list of Items and serializes it into a Node as an "os" child, with one "o"
 * child per item under which that item saves itself. Reading back through loadFrom and copying
 * through assign both need an ItemFactory set through setFactory. Each entry becomes a fresh item
 * from factory.create, which then loads or copies its content; without a factory both methods only
 * clear the list. copyFrom, addAll and subList share item references instead of copying items.
 */
package com.dalbetro.utils.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class NodeList extends Item implements Iterable {
    private static TextBuilder listTag = new TextBuilder("os");
    private static TextBuilder itemTag = new TextBuilder("o");

    private ArrayList items = null;
    private ItemFactory factory = null;

    public NodeList() {
        this(2);
    }

    public NodeList(NodeList list, int from, int count) {
        // Copies the range into a new backing list, so later additions or removals in either list
        // leave the other unchanged, although the items themselves are shared. The factory stays
        // null, and a range outside the source list throws.
        items = new ArrayList(list.items.subList(from, from+count));
    }

    public NodeList(int _capacity) {
        items = new ArrayList(_capacity);
    }

    public final void setFactory(ItemFactory _factory) {
        factory = _factory;
    }

    public final void copyFrom(NodeList source) {
        items.clear();

        for (int i = 0; i<source.items.size(); i++) {
            Item item = source.get(i);
            add(item);
        }
    }

    @Override
    public final void assign(Item _item) {
        // The cast throws ClassCastException for any item that is not a NodeList.
        NodeList list = (NodeList)_item;
        items.clear();

        factory = list.factory;

        if (factory != null) {
            for (int i = 0; i<list.items.size(); i++) {
                Item listItem = list.get(i);
                // Each copy is made by the source's factory and then assigned from the source
                // element, so it holds its own content rather than a shared reference.
                Item item = list.factory.create(list);

                item.assign(listItem);
                add(item);
            }
        }
    }

    public final NodeList addAll(NodeList list) {
        items.addAll(list.items);
        return this;
    }

    public final int size() {
        return items.size();
    }

    public final Item get(int i) {
        // Out-of-range indexes return null instead of throwing, unlike removeAt and removeLast.
        if (i >= 0 && i < items.size())
            return (Item)items.get(i);
        else
            return null;
    }

    public final void removeRange(int begIndex, int cnt) {
        items.subList(begIndex, begIndex+cnt).clear();
    }

    public final Item removeAt(int i) {
        return (Item)items.remove(i);
    }

    @Override
    public final boolean matches(Item _other) {
        int len = items.size();

        // Lists match only with equal sizes and element-wise matches in the same order, so [a,b]
        // does not match [b,a].
        if (_other instanceof NodeList && len == ((NodeList)_other).items.size()) {
            for (int i = 0; i<len; i++) {
                Item d1 = get(i);
                Item d2 = ((NodeList)_other).get(i);
                if (!d1.matches(d2))
                    return false;
            }
        } else
            return false;

        return true;
    }

    @Override
    public final TextBuilder toBuffer() {
        // An empty list serializes as "{os}", since the fresh node has no value and one childless
        // os child.
        Node node = new Node();
        saveTo(node);
        return node.toBuffer();
    }

    @Override
    public final void loadFrom(Node node) {
        items.clear();

        if (factory != null && node != null) {
            // Only the first child whose value is "os" is read; each of its children is passed
            // whole to the new item's loadFrom.
            Node os = node.findChildByValue(listTag);
            if (os != null) {
                int len = os.childCount();
                for (int i = 0; i<len; i++) {
                    Node child = os.child(i);
                    Item item = factory.create(this);
                    item.loadFrom(child);
                    add(item);
                }
            }
        }
    }

    public final NodeList subList(int begIndex, int cnt) {
        return new NodeList(this, begIndex, cnt);
    }

    @Override
    public final void saveTo(Node node) {
        if (node != null) {
            Node os = node.addChildByText(listTag);
            int len = items.size();
            for (int i = 0; i<len; i++) {
                Item item = get(i);
                Node iNode = os.addChildByText(itemTag);
                item.saveTo(iNode);
            }
        }
    }

    public final void shuffle(){
        Collections.shuffle(items);
    }

    public final NodeList sort(){
        // Order comes from each item's compareTo; Item's default returns 0 and Collections.sort is
        // stable, so such lists keep their order.
        Collections.sort(items, new ItemComparator(this));
        return this;
    }

    /**
     * adds a node to the end of the list
     * @param item
     */
    public final void add(Item item) {
        // Null items are dropped, so they never change the size.
        if (item != null)
            items.add(item);
    }

    public final boolean contains(Item item) {
        // contains and indexOf rely on Item.equals, which calls matches, so a Node or TextBuilder
        // is found by equal content, not by identity.
        return items.contains(item);
    }

    public final Item remove(Item item) {
        int index = indexOf(item);

        if (index >= 0) {
            return removeAt(index);
        }
        return null;
    }

    public final Item removeLast() {
        // Throws IndexOutOfBoundsException on an empty list, whereas last returns null.
        return (Item)items.remove(items.size()-1);
    }

    public final boolean isEmpty() {
        return items.size() == 0;
    }

    public final Item last() {
        return items.size() <= 0 ? null : (Item)items.get(items.size()-1);
    }

    public final int indexOf(Item item) {
        return items.indexOf(item);
    }

    public final void clear() {
        items.clear();
    }

    @Override
    public final Iterator iterator() {
        return items.iterator();
    }
}
