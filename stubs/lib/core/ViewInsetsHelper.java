// Compile-only stand-in for the support library's insets request helper; nothing in the app runs it.
package core;

import androidx.appcompat.widget.ActionBarOverlayLayout;

public class ViewInsetsHelper {
    public static void requestApplyInsets(ActionBarOverlayLayout view) {
    }
}
