// Compile-only stand-in for the support library's menu inflater; nothing in the app runs it.
package actionmode;

import android.content.Context;
import android.view.MenuInflater;

public class SupportMenuInflater extends MenuInflater {
    public SupportMenuInflater(Context context) {
        super(context);
    }
}
