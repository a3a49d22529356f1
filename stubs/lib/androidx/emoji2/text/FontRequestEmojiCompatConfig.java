// Compile-only stand-in for EmojiCompat's font request config; nothing in the app runs it.
package androidx.emoji2.text;

public class FontRequestEmojiCompatConfig {
    public FontRequestMetadataLoader metadataLoader;
}
