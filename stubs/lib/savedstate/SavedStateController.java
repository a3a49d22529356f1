// Stand-in for the saved-state controller of the support library's activity, holding its registry.
package savedstate;

public final class SavedStateController {
    public final SavedStateRegistry savedStateRegistry = new SavedStateRegistry();
}
