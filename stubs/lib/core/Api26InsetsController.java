// Stand-in for the support library's insets controller on API 26 to 29: the system UI flags, as
// before API 26.
package core;

import android.view.Window;

public final class Api26InsetsController extends LegacyInsetsController {
    public Api26InsetsController(Window window, DecorViewWrapper decor) {
        super(window, decor);
    }
}
