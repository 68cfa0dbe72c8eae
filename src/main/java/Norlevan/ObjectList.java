package Norlevan;

import java.util.Vector;

/**
 * A list of the board's objects; size is kept up to date by every change.
 */
public final class ObjectList {

    public int size = 0;
    private final Vector items = new Vector();

    public final Object get(int i) {
        return items.elementAt(i);
    }

    public final void add(Object o) {
        items.addElement(o);
        size = items.size();
    }

    public final void remove(Object o) {
        items.removeElement(o);
        size = items.size();
    }

    public final void clear() {
        items.removeAllElements();
        size = 0;
    }
}
