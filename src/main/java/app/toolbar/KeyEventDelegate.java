/*
 * Forwards each key event to the held WindowDelegate and returns whatever it reports about
 * handling the event.
 */
package app.toolbar;

import core.KeyEventListener;

import android.view.KeyEvent;

public final class KeyEventDelegate implements KeyEventListener {
    public final WindowDelegate delegate;

    public KeyEventDelegate(WindowDelegate windowDelegate) {
        this.delegate = windowDelegate;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return delegate.dispatchKeyEvent(keyEvent);
    }
}
