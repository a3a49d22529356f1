// Compile-only stand-in for the support library's window action bar; nothing in the app runs it.
package app.toolbar;

import actionmode.ActionMode;
import actionmode.ActionModeListener;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.ActionBarContainer;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionBarOverlayLayout;

public class ToolbarActionBar {
    public Context context;
    public boolean contentAnimations;
    public View contentView;
    public ActionBarContainer container;
    public Object currentAnimation;
    public ActionModeListener deferredCallback;
    public ActionMode deferredMode;
    public ActionBarOverlayLayout overlayLayout;
    public ActionMode actionMode;
    public boolean deferDestroy;
    public ActionBarContextView contextView;
    public boolean hideOnContentScroll;

    /**
     * Empty here; appcompat's action bar animates between the bar and the context view.
     */
    public void animateToMode(boolean toActionMode) {
    }
}
