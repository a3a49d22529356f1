// Compile-only stand-in for the support library's menu builder; nothing in the app runs it.
package menus;

import android.content.Context;

public class MenuBuilder {
    public int defaultShowAsAction;
    public MenuBuilderCallback callback;

    public MenuBuilder(Context context) {
    }

    public void suspendUpdates() {
    }

    public void resumeUpdates() {
    }
}
