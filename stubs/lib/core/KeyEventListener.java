// Compile-only stand-in for the support library's key event dispatcher hook; nothing in the app runs it.
package core;

import android.view.KeyEvent;

public interface KeyEventListener {
    boolean dispatchKeyEvent(KeyEvent event);
}
