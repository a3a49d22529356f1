// Compile-only stand-in for the support library's action mode callback; nothing in the app runs it.
package actionmode;

import android.view.MenuItem;

import menus.MenuBuilder;

public interface ActionModeListener {
    boolean onActionItemClicked(ActionMode mode, MenuItem item);

    void onDestroyActionMode(ActionMode mode);

    boolean onPrepareActionMode(ActionMode mode, MenuBuilder menu);
}
