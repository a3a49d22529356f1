// Compile-only stand-in for EmojiCompat's metadata reader and load callback; nothing in the app runs it.
package shared;

import androidx.emoji2.text.t_2;

import java.nio.MappedByteBuffer;

public class MetadataSupport {
    public static Object readMetadata(MappedByteBuffer buffer) {
        return null;
    }

    public void onLoaded(t_2 metadataRepo) {
    }

    public void onFailed(Throwable throwable) {
    }
}
