// Compile-only stand-in for androidx.lifecycle's lifecycle registry; nothing in the app runs it.
package androidx.lifecycle;

public class t_2 {
    public void d(l_2 event) {
    }
}
