package com.pspdfkit.framework;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * A linked list in which adding an element first removes an equal element, so that each element
 * is contained only once and a re-added element moves to the end.
 */
public final class DirtyKeySet<E> extends LinkedList<E> implements Serializable, Cloneable {

    /**
     * Removes an equal element if present and appends the specified element to the end of this list.
     */
    @Override
    public final boolean add(final E object) {
        //so that identical key objects are only once in the list.
        super.remove(object);
        // This always returns true. Removing first moves a re-added element to the end. addFirst
        // and add(int, E) do not remove duplicates.
        return super.add(object);
    }
}
