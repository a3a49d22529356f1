/*
 * Runs an action mode on a ToolbarActionBar: it owns a menu whose item clicks and mode changes are
 * forwarded to the listener, and it sends title, subtitle and custom view calls to the bar's
 * context view. invalidate and finish act only while the bar's actionMode field still points at
 * this instance, so calls on a stale wrapper do nothing. finish either calls the listener's
 * destroy method at once or stores it on the bar, where ActionModeHideListener fires it when the
 * hide animation ends.
 */
package app.toolbar;

import actionmode.ActionMode;
import actionmode.ActionModeListener;
import actionmode.SupportMenuInflater;

import callbacks.ActionModeCallbacks;

import menus.MenuBuilder;
import menus.MenuBuilderCallback;

import presenters.MenuPresenter;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class ActionModeWrapper extends ActionMode implements MenuBuilderCallback {
    public final Context context;
    public final MenuBuilder menu;
    /**
     * Held weakly, so getCustomView returns null if no view was set or the view has been
     * collected.
     */
    public WeakReference customViewRef;
    public final ToolbarActionBar actionBar;
    /**
     * Set to null by finish, after which the menu callbacks below return false or do nothing.
     */
    public ActionModeListener callback;

    public ActionModeWrapper(ToolbarActionBar toolbarActionBar, Context context, ActionModeCallbacks callbacks) {
        this.actionBar = toolbarActionBar;
        this.context = context;
        this.callback = callbacks;
        MenuBuilder menuBuilder = new MenuBuilder(context);
        // Items default to showing as actions if there is room, and registering this as the menu
        // callback routes selection and mode changes back here.
        menuBuilder.defaultShowAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        this.menu = menuBuilder;
        menuBuilder.callback = this;
    }

    @Override // MenuBuilderCallback
    public final boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        ActionModeListener listener = this.callback;
        if (listener != null) {
            return listener.onActionItemClicked(this, menuItem);
        }
        return false;
    }

    @Override // MenuBuilderCallback
    public final void onMenuModeChange(MenuBuilder menuBuilder) {
        // A finished mode ignores the change; otherwise the menu is prepared again and the
        // overflow is opened if the context view has a presenter.
        if (this.callback == null) {
            return;
        }
        invalidate();
        MenuPresenter presenter = this.actionBar.contextView.actionMenuPresenter;
        if (presenter != null) {
            presenter.showOverflowMenu();
        }
    }

    @Override
    public final MenuInflater getMenuInflater() {
        return new SupportMenuInflater(this.context);
    }

    @Override
    public final MenuBuilder getMenu() {
        return this.menu;
    }

    @Override
    public final void invalidate() {
        ToolbarActionBar bar = this.actionBar;
        // Only the bar's current mode may re-prepare the menu.
        if (bar.actionMode != this) {
            return;
        }
        MenuBuilder menuBuilder = this.menu;
        // Menu updates stay suspended while the listener prepares the menu, and the finally block
        // resumes them even if onPrepareActionMode throws.
        menuBuilder.suspendUpdates();
        try {
            this.callback.onPrepareActionMode(this, menuBuilder);
        } finally {
            menuBuilder.resumeUpdates();
        }
    }

    @Override
    public final void finish() {
        ToolbarActionBar bar = this.actionBar;
        if (bar.actionMode != this) {
            return;
        }
        // With deferDestroy set, the mode and listener are parked on the bar instead of being
        // destroyed now; ActionModeHideListener calls onDestroyActionMode later.
        if (bar.deferDestroy) {
            bar.deferredMode = this;
            bar.deferredCallback = this.callback;
        } else {
            this.callback.onDestroyActionMode(this);
        }
        // The listener is cleared before the hide animation starts, so menu callbacks that arrive
        // afterwards are ignored.
        this.callback = null;
        bar.animateToMode(false);
        ActionBarContextView actionBarContextView = bar.contextView;
        // The context view's mode is killed only when it holds no custom view.
        if (actionBarContextView.customView == null) {
            actionBarContextView.killMode();
        }
        // The overlay layout gets back the bar's own hide-on-scroll setting.
        bar.overlayLayout.setHideOnContentScrollEnabled(bar.hideOnContentScroll);
        // Clearing actionMode last makes any further invalidate or finish on this wrapper a no-op.
        bar.actionMode = null;
    }

    @Override
    public final void setTitle(int resId) {
        // Resource ids are resolved through the bar's context and then go through the CharSequence
        // overload.
        setTitle(this.actionBar.context.getResources().getString(resId));
    }

    @Override
    public final void setTitle(CharSequence charSequence) {
        this.actionBar.contextView.setTitle(charSequence);
    }

    @Override
    public final void setSubtitle(int resId) {
        setSubtitle(this.actionBar.context.getResources().getString(resId));
    }

    @Override
    public final void setSubtitle(CharSequence charSequence) {
        this.actionBar.contextView.setSubtitle(charSequence);
    }

    @Override
    public final void setTitleOptional(boolean optional) {
        // The hint is kept on this mode as well as passed on, but isTitleOptional reads the
        // context view's value.
        titleOptionalHint = optional;
        this.actionBar.contextView.setTitleOptional(optional);
    }

    @Override
    public final boolean isTitleOptional() {
        return this.actionBar.contextView.titleOptional;
    }

    @Override // ActionMode
    public final void setCustomView(View view) {
        this.actionBar.contextView.setCustomView(view);
        this.customViewRef = new WeakReference(view);
    }

    @Override
    public final CharSequence getSubtitle() {
        return this.actionBar.contextView.getSubtitle();
    }

    @Override
    public final View getCustomView() {
        Reference reference = this.customViewRef;
        if (reference != null) {
            return (View) reference.get();
        }
        return null;
    }

    @Override
    public final CharSequence getTitle() {
        return this.actionBar.contextView.getTitle();
    }
}
