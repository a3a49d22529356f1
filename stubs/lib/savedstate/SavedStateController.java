// Stand-in for the saved-state controller of the support library's activity; c is its registry.
package savedstate;

public final class SavedStateController {
    public final SavedStateRegistry c = new SavedStateRegistry();
}
