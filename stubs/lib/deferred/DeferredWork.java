// Compile-only stand-in for a library's deferred work item; nothing in the app runs it.
package deferred;

public class DeferredWork {
    public static void execute(DeferredWork work) {
    }
}
