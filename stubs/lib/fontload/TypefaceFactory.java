// Compile-only stand-in for the support library's typeface factory; nothing in the app runs it.
package fontload;

import android.content.Context;
import android.graphics.Typeface;

import fontdata.FontEntry;

public class TypefaceFactory {
    public static TypefaceFactory impl;

    public Typeface createFromFonts(Context context, FontEntry[] fonts, int style) {
        return null;
    }
}
