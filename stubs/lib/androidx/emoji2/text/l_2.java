// Compile-only stand-in for EmojiCompat's metadata load callback; nothing in the app runs it.
package androidx.emoji2.text;

import java.util.concurrent.ThreadPoolExecutor;

import common.BackgroundWork;

public class l_2 {
    public l_2(BackgroundWork callback, ThreadPoolExecutor executor) {
    }
}
