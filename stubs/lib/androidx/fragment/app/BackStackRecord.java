// Compile-only stand-in for androidx.fragment's BackStackRecord; nothing in the app runs it.
package androidx.fragment.app;

public class BackStackRecord {
}
