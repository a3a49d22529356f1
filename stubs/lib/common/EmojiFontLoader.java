// Compile-only stand-in for EmojiCompat's background font loader; nothing in the app runs it.
package common;

import android.content.Context;

public class EmojiFontLoader {
    public Context context;
}
