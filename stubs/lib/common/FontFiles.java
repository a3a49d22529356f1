// Compile-only stand-in for the support library's font file mapper; nothing in the app runs it.
package common;

import android.content.Context;
import android.net.Uri;

import java.nio.MappedByteBuffer;

public class FontFiles {
    public static MappedByteBuffer mapFile(Context context, Uri uri) {
        return null;
    }
}
