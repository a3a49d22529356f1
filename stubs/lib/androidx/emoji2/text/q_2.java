// Compile-only stand-in for EmojiCompat's font request metadata loader; nothing in the app runs it.
package androidx.emoji2.text;

import android.content.Context;

import java.util.concurrent.Executor;

import fontdata.FontEntry;
import shared.MetadataSupport;

public class q_2 {
    public Context a;
    public Object d;
    public MetadataSupport h;
    public Executor f;

    public FontEntry c() {
        return null;
    }

    public void a() {
    }

    public void s(l_2 callback) {
    }
}
