// Compile-only stand-in for androidx.fragment's FragmentStore; nothing in the app runs it.
package androidx.fragment.app;

import java.util.HashMap;

public class FragmentStore {
    public HashMap mActive;
}
