// Compile-only stand-in for EmojiCompat's metadata load callback; nothing in the app runs it.
package androidx.emoji2.text;

import java.util.concurrent.ThreadPoolExecutor;

import common.BackgroundWork;

public class MetadataRepoLoaderCallback {
    public MetadataRepoLoaderCallback(BackgroundWork callback, ThreadPoolExecutor executor) {
    }
}
