// Stand-in for the support library's result launcher: launch starts the registered contract's
// activity for its result.
package androidx.activity.result;

public abstract class ActivityResultLauncher {
    public abstract void launch(Object input);
}
