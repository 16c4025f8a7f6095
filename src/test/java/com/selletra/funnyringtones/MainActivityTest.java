/*
 * Robolectric tests of the app's main screen. Setup starts whatever activity the package's launch
 * intent names. Each test then checks the tab host it built, the sound folder it created on
 * external storage, or that the exit menu item finishes it.
 */
package com.selletra.funnyringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    /** Starts the app as the launcher does: with the package's launch intent. */
    @Before
    public void launch() throws Exception {
        // Going through the launch intent checks that the manifest names a launcher activity;
        // asSubclass throws unless that class is MainActivity or a subclass of it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selletra.funnyringtones");
        main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class), launch).setup().get();
    }

    @Test
    public void startMakesOneTabPerSoundFolder() {
        TabHost tabs = main.getTabHost();
        // Tags tab00 to tab04 must exist and tab05 must not, so exactly five tabs are expected.
        for (int i = 0; i < 5; i++) {
            assertNotNull(shadowOf(tabs).getSpecByTag("tab0" + i));
        }
        assertNull(shadowOf(tabs).getSpecByTag("tab05"));
        TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag("tab02");
        TextView title = shadowOf(spec).getIndicatorAsView().findViewById(android.R.id.title);
        assertEquals("Voices", title.getText().toString());
        ImageView icon = shadowOf(spec).getIndicatorAsView().findViewById(android.R.id.icon);
        assertEquals(R.drawable.tab02, shadowOf(icon.getDrawable()).getCreatedFromResId());
        Intent content = shadowOf(spec).getContentAsIntent();
        assertEquals(TabCActivity.class.getName(), content.getComponent().getClassName());
        assertEquals("02", content.getStringExtra("tab"));
        // The sounds extra is in string order, which puts sound9.ogg after sound12.ogg.
        assertArrayEquals(new String[]{"sound10.ogg", "sound11.ogg", "sound12.ogg", "sound9.ogg"},
                content.getStringArrayExtra("sounds"));
        assertEquals(R.drawable.tab_divider,
                shadowOf(tabs.getTabWidget().getDividerDrawable()).getCreatedFromResId());
    }

    @Test
    public void startMakesTheSoundFolder() {
        assertTrue(new File(Environment.getExternalStorageDirectory(), "media/ringtones").isDirectory());
    }

    @Test
    public void exitFinishes() {
        shadowOf(main).clickMenuItem(R.id.exit);
        assertTrue(main.isFinishing());
    }
}
