/*
 * Static holders for a cached reflected Method, a reflection-allowed flag and an API 27+ check
 * computed once at class load.
 */
package unnamed;

import android.os.Build;

import java.lang.reflect.Method;

public abstract class ReflectionHelper {

    public static Method hiddenApiMethod;

    public static boolean reflectionAllowed = false;

    public static final boolean isApi27OrNewer = Build.VERSION.SDK_INT >= 27;
}
