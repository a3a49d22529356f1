// Stand-in for the Kotlin runtime's fixed-size list view over an array (kind 0).
package collections;

import java.util.AbstractList;

public final class ArrayView extends AbstractList {
    public final int kind;
    public final Object[] array;

    public ArrayView(int kind, Object[] array) {
        this.kind = kind;
        this.array = array;
    }

    @Override
    public Object get(int index) {
        return array[index];
    }

    @Override
    public int size() {
        return array.length;
    }
}
