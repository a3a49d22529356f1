// Compile-only stand-in for appcompat's ActionBarContextView; nothing in the app runs it.
package androidx.appcompat.widget;

import android.view.View;

import presenters.MenuPresenter;

public class ActionBarContextView {
    public MenuPresenter actionMenuPresenter;
    public View customView;
    public boolean titleOptional;

    public void killMode() {
    }

    public void setTitle(CharSequence title) {
    }

    public void setSubtitle(CharSequence subtitle) {
    }

    public void setTitleOptional(boolean optional) {
    }

    public void setCustomView(View view) {
    }

    public CharSequence getSubtitle() {
        return null;
    }

    /**
     * Null even after setTitle; appcompat's view returns the title it was set to.
     */
    public CharSequence getTitle() {
        return null;
    }
}
