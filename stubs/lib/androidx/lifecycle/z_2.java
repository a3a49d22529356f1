// Compile-only stand-in for androidx.lifecycle's process lifecycle owner; nothing in the app runs it.
package androidx.lifecycle;

public class z_2 {
    public int a;
    public int b;
    public boolean c;
    public boolean d;
    public t_2 f;
}
