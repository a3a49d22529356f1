// Compile-only stand-in for the support library's window delegate; nothing in the app runs it.
package app.toolbar;

import android.view.KeyEvent;

public class WindowDelegate {
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }
}
