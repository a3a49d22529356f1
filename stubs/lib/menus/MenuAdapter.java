// Compile-only stand-in for the support library's menu adapter; nothing in the app runs it.
package menus;

public class MenuAdapter {
}
