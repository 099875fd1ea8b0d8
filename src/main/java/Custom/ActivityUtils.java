/*
 * Tells whether an activity is alive, neither destroyed nor finishing; below API 17 it always
 * answers false.
 */
package Custom;

import android.app.Activity;
import android.os.Build;

public class ActivityUtils {
    public static boolean isRunning(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity != null && !activity.isDestroyed() && !activity.isFinishing();
        }
        return false;
    }
}
