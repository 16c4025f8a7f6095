/*
 * Robolectric shadow of Activity, on the test class path only. Robolectric's removeDialog only
 * forgets the dialog; on a device removeDialog also dismisses it when it shows. This does both.
 */
package shadows;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ShadowDeviceActivity extends ShadowActivity {

    @Override
    @Implementation
    protected void removeDialog(int id) {
        Dialog dialog = getDialogById(id);
        // An id with no created dialog gives null, so nothing is dismissed.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.removeDialog(id);
    }
}
