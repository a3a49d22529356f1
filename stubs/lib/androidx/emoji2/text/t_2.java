// Compile-only stand-in for EmojiCompat's metadata repo; nothing in the app runs it.
package androidx.emoji2.text;

import android.graphics.Typeface;

public class t_2 {
    public t_2(Typeface typeface, Object metadata) {
    }
}
