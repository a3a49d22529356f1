/*
 * Settles an action bar's state when one of its animations ends, with the mode fixed at
 * construction choosing the cleanup. Mode 0 finishes a hide and also runs any destroy callback
 * that ActionModeWrapper.finish deferred. Any other mode only drops the animation and relayouts.
 */
package app.toolbar;

import actionmode.ActionModeListener;

import core.InsetsAdapter;
import core.ViewInsetsHelper;

import android.view.View;

import androidx.appcompat.widget.ActionBarOverlayLayout;

public final class ActionModeHideListener extends InsetsAdapter {
    public final int mode;
    public final ToolbarActionBar actionBar;

    public ActionModeHideListener(ToolbarActionBar toolbarActionBar, int mode) {
        this.mode = mode;
        this.actionBar = toolbarActionBar;
    }

    @Override // InsetsAdapter
    public final void onAnimationEnd() {
        ToolbarActionBar bar = actionBar;
        // Mode 0 is the full hide cleanup; every other value only clears currentAnimation and
        // requests a layout of the container.
        switch (mode) {
            case 0:
                // The translations are reset only when content animations are on and a content
                // view exists, so the content and container return to an offset of zero once the
                // bar is gone.
                if (bar.contentAnimations) {
                    View view = bar.contentView;
                    if (view != null) {
                        view.setTranslationY(0.0f);
                        bar.container.setTranslationY(0.0f);
                    }
                }
                bar.container.setVisibility(View.GONE);
                bar.container.setTransitioning(false);
                bar.currentAnimation = null;
                // A destroy call stored while destruction was deferred runs only here, after the
                // hide animation, and both deferred fields are then cleared so it cannot fire
                // twice.
                ActionModeListener callback = bar.deferredCallback;
                if (callback != null) {
                    callback.onDestroyActionMode(bar.deferredMode);
                    bar.deferredMode = null;
                    bar.deferredCallback = null;
                }
                // Insets are reapplied to the overlay layout, when there is one, after the
                // container is hidden.
                ActionBarOverlayLayout actionBarOverlayLayout = bar.overlayLayout;
                if (actionBarOverlayLayout != null) {
                    ViewInsetsHelper.requestApplyInsets(actionBarOverlayLayout);
                    return;
                }
                return;
            default:
                bar.currentAnimation = null;
                bar.container.requestLayout();
                return;
        }
    }
}
