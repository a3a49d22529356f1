// Stand-in for the app's background-work helpers: runInBackground runs a task on a thread of the
// given name. Its emoji font members are compile-only.
package common;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class BackgroundWork {
    public static Thread runInBackground(String name, final Function0 task) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                task.invoke();
            }
        }, name);
        thread.start();
        return thread;
    }

    public static androidx.emoji2.text.FontRequestEmojiCompatConfig createEmojiConfig(Context context) {
        return null;
    }

    public void onLoadFailed(Throwable throwable) {
    }
}
