// Compile-only stand-in for EmojiCompat's font request metadata loader; nothing in the app runs it.
package androidx.emoji2.text;

import android.content.Context;

import java.util.concurrent.Executor;

import fontdata.FontEntry;
import shared.MetadataSupport;

public class FontRequestMetadataLoader {
    public Context context;
    public Object lock;
    public MetadataSupport callback;
    public Executor executor;

    public FontEntry retrieveFontInfo() {
        return null;
    }

    public void cleanUp() {
    }

    public void load(MetadataRepoLoaderCallback loaderCallback) {
    }
}
