// Compile-only stand-in for the support library's view tag map; nothing in the app runs it.
package core;

import java.util.WeakHashMap;

public class ViewTags {
    public static WeakHashMap tagMap;
}
