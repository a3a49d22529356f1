// Compile-only stand-in for androidx.fragment's FragmentManager; nothing in the app runs it.
package androidx.fragment.app;

import androidx.activity.OnBackPressedDispatcher;

import app.obd.BackHandler;

import java.util.ArrayList;

/**
 * Methods here do nothing: unlike androidx, no queued fragment transaction ever runs.
 */
public class FragmentManager {
    public BackHandler mOnBackPressedCallback;
    public ArrayList<BackStackRecord> mTmpRecords;
    public ArrayList<Boolean> mTmpIsPop;
    public ArrayList<BackStackRecord> mBackStack;
    public boolean mExecutingActions;
    public FragmentStore mFragmentStore;
    public OnBackPressedDispatcher mOnBackPressedDispatcher;

    public void execPendingActions(boolean allowStateLoss) {
    }

    public void ensureExecReady(boolean allowStateLoss) {
    }

    public void removeRedundantOperationsAndExecute(ArrayList<BackStackRecord> records, ArrayList<Boolean> isRecordPop) {
    }

    public void cleanupExec() {
    }

    public void k() {
    }
}
