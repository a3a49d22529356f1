// Stand-in for the support library's edge-to-edge helper (API 30+).
package core;

import android.view.Window;

public final class EdgeToEdgeCompat {
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
