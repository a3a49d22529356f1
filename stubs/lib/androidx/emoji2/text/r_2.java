// Compile-only stand-in for EmojiCompat's font request config; nothing in the app runs it.
package androidx.emoji2.text;

public class r_2 {
    public q_2 a;
}
