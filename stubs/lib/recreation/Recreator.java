// Compile-only stand-in for the support library's reflective activity recreator; nothing in the app runs it.
package recreation;

import android.os.Handler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Recreator {
    public static Method relaunchMethod;
    public static Method stopActivityMethod;
    public static Method stopActivityLegacyMethod;
    public static Field tokenField;
    public static Field threadField;
    public static Handler mainHandler;
}
