/*
 * Plain mutable record of one feature panel's state, with no logic of its own. Code elsewhere
 * reads and writes its fields directly, so any rule linking them is kept by that code.
 */
package app.toolbar;

import android.os.Bundle;
import android.view.View;

import actionmode.ContextMenuHelper;
import menus.MenuAdapter;
import menus.MenuBuilder;

public final class PanelState {
    public Bundle frozenState;
    public boolean isOpen;
    public boolean isPrepared;
    public boolean isHandled;
    public View shownPanelView;
    public PanelDecorView decorView;
    public int featureId;
    public int backgroundResId;
    public int iconResId;
    public int windowAnimationsResId;
    public ContextMenuHelper contextMenu;
    public MenuAdapter menuAdapter;
    public boolean isSelected;
    public boolean isExpanded;
    public View hostPanelView;
    public MenuBuilder menu;
}
