// Compile-only stand-in for androidx.lifecycle's lifecycle event; nothing in the app runs it.
package androidx.lifecycle;

public enum l_2 {
    ON_PAUSE,
    ON_STOP
}
