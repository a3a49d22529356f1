// Compile-only stand-in for appcompat's ActionBarContainer; nothing in the app runs it.
package androidx.appcompat.widget;

public class ActionBarContainer {
    public void setTranslationY(float translationY) {
    }

    public void setVisibility(int visibility) {
    }

    public void setTransitioning(boolean transitioning) {
    }

    public void requestLayout() {
    }
}
