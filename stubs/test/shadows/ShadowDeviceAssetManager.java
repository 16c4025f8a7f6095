/*
 * Robolectric shadow of AssetManager, on the test class path only. On a packaged apk Robolectric's
 * AssetManager.list answers for a folder holding folders with the nested file paths
 * ("00/sound1.ogg", ...); a device answers with the folder's own entries ("00", ...). This keeps
 * each path's first segment, without repeats and sorted, as a device does.
 */
package shadows;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.TreeSet;

@Implements(value = AssetManager.class, minSdk = 34, isInAndroidSdk = false)
public class ShadowDeviceAssetManager extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] paths = ShadowArscAssetManager10.nativeList(ptr, path);
        if (paths == null) {
            return null;
        }
        TreeSet<String> entries = new TreeSet<String>();
        for (String p : paths) {
            // A name with no slash comes back whole from split, so plain files at this level are
            // listed unchanged.
            entries.add(p.split("/")[0]);
        }
        return entries.toArray(new String[0]);
    }
}
