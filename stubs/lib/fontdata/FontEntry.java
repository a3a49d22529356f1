// Compile-only stand-in for the font provider's fetch result; nothing in the app runs it.
package fontdata;

import android.net.Uri;

public class FontEntry {
    public int resultCode;
    public Uri uri;
}
