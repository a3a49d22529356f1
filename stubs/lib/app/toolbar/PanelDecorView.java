// Compile-only stand-in for the support library's panel decor view; nothing in the app runs it.
package app.toolbar;

public class PanelDecorView {
}
