// Stand-in for the support library's insets controller base; subclasses do the work.
package core;

public class InsetsAdapter {
    public void hideSystemBars() {
    }

    public void setTransientBarsBehavior() {
    }

    public void onAnimationEnd() {
    }
}
