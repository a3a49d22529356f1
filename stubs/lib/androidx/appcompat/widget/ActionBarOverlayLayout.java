// Compile-only stand-in for appcompat's ActionBarOverlayLayout; nothing in the app runs it.
package androidx.appcompat.widget;

public class ActionBarOverlayLayout {
    public void setHideOnContentScrollEnabled(boolean enabled) {
    }
}
