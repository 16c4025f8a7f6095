/*
 * Robolectric tests of the sound board activity that MainActivity's first tab opens. They cover
 * its button grid, playback through the activity's private MediaPlayer, the long-press menu that
 * sets ringtone, notification, alarm and contact tones, the countdown timer dialogs, and the help,
 * volume and more-apps menu items. Setup fakes media info for every source and reduces asset file
 * descriptors to their offset. That way the source a player was given can be compared with the
 * DataSource that asset() builds. Results are read from Robolectric's records of resolver
 * statements, toasts, dialogs and started activities.
 */
package com.selletra.funnyringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowContentResolver.UpdateStatement;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TabCActivityTest {

    private ActivityController<TabCActivity> controller;
    private TabCActivity tab;

    /** Starts the app, then the first tab's sound board with the content intent of its tab. */
    @Before
    public void startTab() {
        // Every source reports a duration of 60000 ms and no preparation delay, so a player can be
        // prepared and started at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Maps a descriptor to a string of its offset, so the same asset opened twice gives equal
        // DataSources, while assets at different offsets do not.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Uses tab00's own content intent, so the activity gets exactly the tab and sound extras
        // that MainActivity builds.
        Intent content = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("tab00")).getContentAsIntent();
        controller = Robolectric.buildActivity(TabCActivity.class, content).setup();
        tab = controller.get();
    }

    private ShadowMediaPlayer player() {
        // mp is a private field of TabCActivity, read by reflection on every call.
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(tab, "mp"));
    }

    private DataSource asset(String path) throws Exception {
        AssetFileDescriptor fd = tab.getAssets().openFd(path);
        DataSource source = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        fd.close();
        return source;
    }

    @Test
    public void soundBoardShowsThreeButtonsARow() {
        LinearLayout content = tab.findViewById(R.id.content);
        // Four sounds at three buttons a row give two rows, holding 3 buttons and then 1.
        assertEquals(2, content.getChildCount());
        assertEquals(3, ((LinearLayout) content.getChildAt(0)).getChildCount());
        assertEquals(1, ((LinearLayout) content.getChildAt(1)).getChildCount());
        Button fourth = (Button) ((LinearLayout) content.getChildAt(1)).getChildAt(0);
        assertEquals("Sound 4", fourth.getText().toString());
        // Button ids are the sound's index from 0, so id 3 is the fourth sound and findViewById(1)
        // below is the second sound, sound2.ogg.
        assertEquals(3, fourth.getId());
    }

    @Test
    public void tapPlaysAndStopSoundOrPauseStops() throws Exception {
        tab.findViewById(1).performClick();
        assertEquals(asset("tabs/00/sound2.ogg"), player().getDataSource());
        assertTrue(player().isReallyPlaying());
        // Both the stop menu item and pausing the activity must end playback.
        shadowOf(tab).clickMenuItem(R.id.stop_sound);
        assertFalse(player().isReallyPlaying());

        tab.findViewById(2).performClick();
        assertEquals(asset("tabs/00/sound3.ogg"), player().getDataSource());
        controller.pause();
        assertFalse(player().isReallyPlaying());
    }

    private void longPressAndChoose(int button, int item) {
        tab.findViewById(button).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    @Test
    public void longPressSetsRingtoneNotificationAndAlarm() throws Exception {
        // Dialog items 0, 1 and 3 set the ringtone, notification and alarm; the other tests use
        // item 2 for the contact picker and item 4 for the timer.
        int[] items = {0, 1, 3};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION,
                MediaStore.Audio.Media.IS_ALARM};
        for (int k = 0; k < 3; k++) {
            longPressAndChoose(1, items[k]);
            // Each choice copies and inserts again, so the k-th insert statement belongs to the
            // k-th choice.
            InsertStatement row = shadowOf(tab.getContentResolver()).getInsertStatements().get(k);
            // The shadow resolver is expected to number inserted rows from 1, so choice k must
            // make the row uri with id k+1 the system default for its type.
            assertEquals(ContentUris.withAppendedId(row.getUri(), k + 1),
                    RingtoneManager.getActualDefaultRingtoneUri(tab, types[k]));
            assertEquals("Sound 2", row.getContentValues().getAsString(MediaStore.MediaColumns.TITLE));
            assertTrue(row.getContentValues().getAsBoolean(flags[k]));
            assertEquals("Sound 2 has been set", ShadowToast.getTextOfLatestToast());
        }
        // All three choices write the same file, sound2.ogg under media/ringtones, and it must
        // hold the asset's exact bytes.
        File copy = new File(Environment.getExternalStorageDirectory(), "media/ringtones/sound2.ogg");
        assertArrayEquals(tab.getAssets().open("tabs/00/sound2.ogg").readAllBytes(),
                Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void contactPickSetsThatContactsRingtoneAndCancelChangesNothing() {
        // Item 2 on the first button starts a contact pick for a result instead of setting
        // anything at once.
        longPressAndChoose(0, 2);
        Intent pick = shadowOf(tab).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        ShadowContentResolver resolver = shadowOf(tab.getContentResolver());

        // A cancelled pick must leave the resolver untouched: no insert and no update.
        shadowOf(tab).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(resolver.getStatements().isEmpty());

        Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7);
        // A one-row cursor for contact 7 supplies the id and display name that the activity reads
        // back from the picked uri; the update must select that id, and the toast must begin with
        // the name.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList("_id", "display_name"));
        cursor.setResults(new Object[][]{{"7", "Ann"}});
        resolver.setCursor(contact, cursor);
        shadowOf(tab).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        // This is the test's first insert, so its row id is 1, and the contact's custom ringtone
        // must be that row's uri.
        Uri media = ContentUris.withAppendedId(resolver.getInsertStatements().get(0).getUri(), 1);
        UpdateStatement update = resolver.getUpdateStatements().get(0);
        assertEquals(ContactsContract.Contacts.CONTENT_URI, update.getUri());
        assertEquals(media.toString(), update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertArrayEquals(new String[]{"7"}, update.getSelectionArgs());
        assertEquals("Ann: Sound 1 has been set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timerFromLongPressPlaysThatSoundWhenTheCountdownEndsInTheForeground() throws Exception {
        // Item 4 on the second button opens the timer dialog with that sound already named in it.
        longPressAndChoose(1, 4);
        Dialog timer = ShadowDialog.getLatestDialog();
        assertEquals("Sound 2", ((TextView) timer.findViewById(R.id.sound)).getText().toString());
        Spinner seconds = timer.findViewById(R.id.timer_spinner);
        assertEquals("30", seconds.getItemAtPosition(2));
        timer.findViewById(R.id.start).performClick();
        // Start closes the choice dialog and opens the countdown dialog, which is then the latest
        // dialog.
        assertFalse(timer.isShowing());
        TextView time = ShadowDialog.getLatestDialog().findViewById(R.id.current_time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds the shown count must read 3, and nothing plays yet.
        assertEquals("3", time.getText().toString());
        assertFalse(player().isReallyPlaying());
        // Ten seconds in the background pass the end of the countdown, yet nothing may play while
        // the activity is stopped; the sound must play once it is back in front and the count
        // shows 0.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(player().isReallyPlaying());
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("0", time.getText().toString());
        assertEquals(asset("tabs/00/sound2.ogg"), player().getDataSource());
        assertTrue(player().isReallyPlaying());
    }

    @Test
    public void stoppedCountdownOrCancelledTimerPlaysNothing() {
        // Cancel closes the timer dialog; the second round starts a countdown and then stops it
        // with the countdown's own button.
        longPressAndChoose(0, 4);
        Dialog timer = ShadowDialog.getLatestDialog();
        timer.findViewById(R.id.cancel).performClick();
        assertFalse(timer.isShowing());

        longPressAndChoose(0, 4);
        ShadowDialog.getLatestDialog().findViewById(R.id.start).performClick();
        Dialog countDown = ShadowDialog.getLatestDialog();
        countDown.findViewById(R.id.stop_timer_button).performClick();
        assertFalse(countDown.isShowing());
        // Ten seconds after the stop, no sound may have started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(player().isReallyPlaying());
    }

    @Test
    public void timerFromMenuPlaysTheChosenSoundAfterTheChosenSeconds() throws Exception {
        shadowOf(tab).clickMenuItem(R.id.timer);
        Dialog timer = ShadowDialog.getLatestDialog();
        Spinner sounds = timer.findViewById(R.id.sound_spinner);
        // The menu timer offers all four sounds of the tab, listed by title.
        assertEquals(4, sounds.getCount());
        assertEquals("Sound 4", sounds.getItemAtPosition(3));
        sounds.setSelection(2);
        ((Spinner) timer.findViewById(R.id.timer_spinner)).setSelection(1);
        // Idling lets the spinners deliver their posted selection callbacks before start reads the
        // choices.
        shadowOf(Looper.getMainLooper()).idle();
        timer.findViewById(R.id.start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(player().isReallyPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(asset("tabs/00/sound3.ogg"), player().getDataSource());
        assertTrue(player().isReallyPlaying());
    }

    @Test
    public void helpShowsClosesAndShowsAgain() {
        shadowOf(tab).clickMenuItem(R.id.help);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // The dialog is identified by its title; choosing help again after closing must show the
        // same dialog object again, so the activity keeps it rather than building a new one.
        assertEquals("Help", shadowOf(help).getTitle().toString());
        help.findViewById(R.id.help_button_close).performClick();
        assertFalse(help.isShowing());
        shadowOf(tab).clickMenuItem(R.id.help);
        assertTrue(help.isShowing());
    }

    @Test
    public void volumeBarSetsTheMusicVolume() {
        shadowOf(tab).clickMenuItem(R.id.volume_controll);
        Dialog volume = ShadowDialog.getLatestDialog();
        assertTrue(volume instanceof VolumeControllDialog);
        AudioManager audio = tab.getSystemService(AudioManager.class);
        SeekBar bar = volume.findViewById(R.id.volume_controll_button);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), bar.getProgress());
        // A change made by code must still move the volume, since the dialog ignores fromUser.
        bar.setProgress(bar.getProgress() + 2);
        assertEquals(bar.getProgress(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        volume.findViewById(R.id.done).performClick();
        assertFalse(volume.isShowing());
    }

    @Test
    public void moreAppsSearchesThePublishersApps() {
        shadowOf(tab).clickMenuItem(R.id.more_apps);
        Intent view = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://search?q=pub:\"Sound Board Team\"", view.getDataString());
    }
}
