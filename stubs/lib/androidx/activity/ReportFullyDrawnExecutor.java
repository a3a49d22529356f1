// Compile-only stand-in for androidx.activity's fully-drawn report executor; nothing in the app runs it.
package androidx.activity;

public class ReportFullyDrawnExecutor {
    public Runnable currentRunnable;
}
