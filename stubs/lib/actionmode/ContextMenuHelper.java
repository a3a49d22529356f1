// Compile-only stand-in for the support library's context menu helper; nothing in the app runs it.
package actionmode;

public class ContextMenuHelper {
}
