// Stand-in for the support library's insets controller before API 30, through system UI flags.
package core;

import android.view.View;
import android.view.Window;

@SuppressWarnings("deprecation")
public class LegacyInsetsController extends InsetsAdapter {
    public final View decor;

    public LegacyInsetsController(Window window, DecorViewWrapper decor) {
        this.decor = decor.view;
    }

    @Override
    public void hideSystemBars() {
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void setTransientBarsBehavior() {
        // This only adds the sticky flag; the support library also clears SYSTEM_UI_FLAG_IMMERSIVE
        // first.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
