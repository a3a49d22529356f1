// Compile-only stand-in for androidx.activity's options menu owner; nothing in the app runs it.
package androidx.activity;

public class j_2 {
    public void invalidateOptionsMenu() {
    }
}
