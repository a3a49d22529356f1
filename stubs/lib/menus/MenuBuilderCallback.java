// Compile-only stand-in for the support library's menu builder callback; nothing in the app runs it.
package menus;

import android.view.MenuItem;

public interface MenuBuilderCallback {
    boolean onMenuItemSelected(MenuBuilder menu, MenuItem item);

    void onMenuModeChange(MenuBuilder menu);
}
