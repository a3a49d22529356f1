// Compile-only stand-in for androidx.lifecycle's lifecycle registry; nothing in the app runs it.
package androidx.lifecycle;

public class LifecycleRegistry {
    public void handleLifecycleEvent(Lifecycle.Event event) {
    }
}
