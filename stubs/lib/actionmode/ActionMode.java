// Compile-only stand-in for the support library's action mode; nothing in the app runs it.
package actionmode;

import android.view.MenuInflater;
import android.view.View;

import menus.MenuBuilder;

public abstract class ActionMode {
    /**
     * Public field here; appcompat keeps this hint private behind setTitleOptionalHint and
     * getTitleOptionalHint.
     */
    public boolean titleOptionalHint;

    public abstract MenuInflater getMenuInflater();

    public abstract MenuBuilder getMenu();

    public abstract void invalidate();

    public abstract void finish();

    public abstract void setTitle(int resId);

    public abstract void setTitle(CharSequence title);

    public abstract void setSubtitle(int resId);

    public abstract void setSubtitle(CharSequence subtitle);

    public abstract void setTitleOptional(boolean optional);

    public abstract boolean isTitleOptional();

    public abstract void setCustomView(View view);

    public abstract CharSequence getSubtitle();

    public abstract View getCustomView();

    public abstract CharSequence getTitle();
}
