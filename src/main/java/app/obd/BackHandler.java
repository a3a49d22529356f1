/*
 * Routes a back press to one of two targets, chosen by the constructor. The MainActivity
 * constructor sets kind 0 and an enabled handler that asks the page's GIRO.back hook to handle the
 * press. The FragmentManager constructor sets kind 1, leaves the handler disabled, and pops one
 * back-stack entry by working the manager's own fields directly. The boolean constructor only sets
 * enabled and creates the empty listener list; kind stays 0 and target stays null unless a
 * delegating constructor fills them in.
 */
package app.obd;

import android.webkit.WebView;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;

import br.com.telretia.painel.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BackHandler {
    // 0 forwards back presses to the web page, 1 pops the fragment back stack
    public int kind;
    public Object target;
    public boolean enabled;
    public final CopyOnWriteArrayList listeners;
    public Function0 callback;

    public BackHandler(MainActivity activity) {
        this(true);
        kind = 0;
        target = activity;
    }

    public BackHandler(boolean enabled) {
        this.enabled = enabled;
        this.listeners = new CopyOnWriteArrayList();
    }

    public BackHandler(FragmentManager fragmentManager) {
        this(false);
        kind = 1;
        target = fragmentManager;
    }

    public final void onBack() {
        switch (kind) {
            case 0:
                // Kind 0 reads the activity's web field at press time, so onBack must not run
                // before the WebView is assigned; a null field raises Kotlin's
                // uninitialized-property exception.
                WebView webView = ((MainActivity) target).web;
                if (webView != null) {
                    webView.evaluateJavascript("window.GIRO&&window.GIRO.back&&window.GIRO.back();", null);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
            default:
                FragmentManager fragmentManager = (FragmentManager) target;
                // Pending actions run before the check on the manager's own back callback; when
                // that callback is disabled, the press goes to the dispatcher instead.
                fragmentManager.execPendingActions(true);
                if (fragmentManager.mOnBackPressedCallback.enabled) {
                    fragmentManager.execPendingActions(false);
                    fragmentManager.ensureExecReady(true);
                    ArrayList records = fragmentManager.mTmpRecords;
                    ArrayList isPop = fragmentManager.mTmpIsPop;
                    ArrayList backStack = fragmentManager.mBackStack;
                    // lastIndex is the top entry, so the loop moves exactly one record: with three
                    // entries lastIndex is 2, and only index 2 is removed and marked as a pop.
                    int lastIndex = backStack == null || backStack.isEmpty() ? -1 : fragmentManager.mBackStack.size() - 1;
                    if (lastIndex >= 0) {
                        for (int index = fragmentManager.mBackStack.size() - 1; index >= lastIndex; index--) {
                            records.add((BackStackRecord) fragmentManager.mBackStack.remove(index));
                            isPop.add(Boolean.TRUE);
                        }
                        // The executing flag is raised for the run, and cleanupExec is called on
                        // both the normal and the failing path before the throwable is rethrown.
                        fragmentManager.mExecutingActions = true;
                        try {
                            fragmentManager.removeRedundantOperationsAndExecute(fragmentManager.mTmpRecords, fragmentManager.mTmpIsPop);
                            fragmentManager.cleanupExec();
                        } catch (Throwable th) {
                            fragmentManager.cleanupExec();
                            throw th;
                        }
                    }
                    // This runs whether or not anything was popped: k() is called, then null
                    // values are purged from the active fragment map.
                    fragmentManager.k();
                    ((HashMap) fragmentManager.mFragmentStore.mActive).values().removeAll(Collections.singleton(null));
                } else {
                    fragmentManager.mOnBackPressedDispatcher.onBackPressed();
                }
                return;
        }
    }
}
