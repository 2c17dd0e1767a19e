// Stand-in for EasyPermissions (only an androidx build is served, which clashes with the support
// library): checks and requests runtime permissions.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class EasyPermissions {
    private EasyPermissions() {
    }

    /** Whether every permission is granted. */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Unlike EasyPermissions, this also checks below Android 6.0, where the library returns
        // true without checking.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks the user for the permissions. */
    public static void requestPermissions(Activity host, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(host, permissions, requestCode);
    }
}
