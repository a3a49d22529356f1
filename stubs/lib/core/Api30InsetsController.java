// Stand-in for the support library's insets controller on API 30+, through the platform's
// WindowInsetsController.
package core;

import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public final class Api30InsetsController extends InsetsAdapter {
    public final Window window;

    public Api30InsetsController(Window window, DecorViewWrapper decor) {
        this.window = window;
    }

    @Override
    public void hideSystemBars() {
        window.getInsetsController().hide(WindowInsets.Type.systemBars());
    }

    @Override
    public void setTransientBarsBehavior() {
        window.getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
