// Compile-only stand-in for the support library's action mode callbacks; nothing in the app runs it.
package callbacks;

import actionmode.ActionModeListener;

public abstract class ActionModeCallbacks implements ActionModeListener {
}
