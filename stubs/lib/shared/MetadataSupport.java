// Compile-only stand-in for EmojiCompat's metadata reader and load callback; nothing in the app runs it.
package shared;

import androidx.emoji2.text.MetadataRepo;

import java.nio.MappedByteBuffer;

public class MetadataSupport {
    public static Object readMetadata(MappedByteBuffer buffer) {
        return null;
    }

    public void onLoaded(MetadataRepo metadataRepo) {
    }

    public void onFailed(Throwable throwable) {
    }
}
