// Compile-only stand-in for androidx.activity's pending runnable holder; nothing in the app runs it.
package androidx.activity;

public class i_2 {
    public Runnable b;
}
