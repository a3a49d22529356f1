// Compile-only stand-in for androidx.activity's activity, as an options menu owner; nothing in the app runs it.
package androidx.activity;

public class ComponentActivity {
    public void invalidateOptionsMenu() {
    }
}
