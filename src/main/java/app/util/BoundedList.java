/*
 * LinkedList that caps its length: each add appends, then evicts the head once size exceeds
 * maxSize, so the newest elements stay in insertion order.
 */
package app.util;

import java.util.LinkedList;

public final class BoundedList<E> extends LinkedList<E> {
    public final int maxSize;
    public BoundedList(int maxSize) {
        this.maxSize = maxSize;
    }

    public Object removeRaw(int index) {
        return super.remove(index);
    }

    public int rawSize() {
        return super.size();
    }

    // Drops the oldest element once the list grows past maxSize.
    @Override
    public boolean add(E element) {
        super.add(element);
        if (size() > maxSize) {
            // Drops the first, oldest element; e.g. with maxSize 3 holding a,b,c, adding d leaves
            // b,c,d, and with maxSize 0 the new element is removed at once.
            super.remove();
        }
        // Always true, since the element is appended before any eviction.
        return true;
    }

    @Override
    public final E remove(int index) {
        return (E) removeRaw(index);
    }

    @Override
    public final int size() {
        return rawSize();
    }

}
