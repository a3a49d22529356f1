// Compile-only stand-in for androidx.lifecycle's process lifecycle owner; nothing in the app runs it.
package androidx.lifecycle;

public class ProcessLifecycleOwner {
    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent;
    public boolean stopSent;
    public LifecycleRegistry registry;
}
