// Compile-only stand-in for EmojiCompat's metadata repo; nothing in the app runs it.
package androidx.emoji2.text;

import android.graphics.Typeface;

public class MetadataRepo {
    public MetadataRepo(Typeface typeface, Object metadata) {
    }
}
