// Stand-in for the support library's wrapper of a window's decor view.
package core;

import android.view.View;

public final class DecorViewWrapper {
    public final View view;

    public DecorViewWrapper(View view) {
        this.view = view;
    }
}
