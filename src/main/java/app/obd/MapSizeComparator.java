/*
 * Orders HashMaps by entry count, smallest first, by comparing the two boxed sizes with
 * Integer.compareTo.
 */
package app.obd;

import java.util.Comparator;
import java.util.HashMap;

// Compara HashMaps pelo tamanho
public final class MapSizeComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        Comparable size = ((HashMap) obj).size();
        Integer size2 = ((HashMap) obj2).size();
        if (size == size2) {
            return 0;
        }
        return size.compareTo(size2);
    }
}
