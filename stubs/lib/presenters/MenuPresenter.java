// Compile-only stand-in for the support library's action menu presenter; nothing in the app runs it.
package presenters;

public class MenuPresenter {
    public boolean showOverflowMenu() {
        return false;
    }
}
