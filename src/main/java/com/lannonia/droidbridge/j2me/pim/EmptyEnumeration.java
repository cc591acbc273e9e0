package com.lannonia.droidbridge.j2me.pim;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An enumeration without elements, for the queries a list cannot answer.
 */
public class EmptyEnumeration implements Enumeration {

    public boolean hasMoreElements() {
        return false;
    }

    public Object nextElement() {
        throw new NoSuchElementException();
    }
}
