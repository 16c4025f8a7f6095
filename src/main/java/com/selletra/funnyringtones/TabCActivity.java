/*
 * Shows one tab's sounds as a grid of buttons and plays a tapped sound from the assets through one
 * reused MediaPlayer. A long press stores the button's index in selectedSoundId and opens a menu.
 * That menu hands the asset path and label to util for a ringtone, notification, alarm or picked
 * contact, or opens a timer. Timer dialogs set seconds through their spinners. Their Start button
 * opens a countdown dialog that plays selectedSoundId when it ends. Every dialog is a managed
 * dialog, built on demand in onCreateDialog from the integer ids below.
 */
package com.selletra.funnyringtones;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;

public class TabCActivity extends Activity
        implements
        View.OnClickListener,
        AdapterView.OnItemSelectedListener{

    private String[] sounds;
    private MediaPlayer mp;
    /**
     * Index into sounds. It is set by a long press or by the timer menu's sound spinner. It is
     * read by the context actions, the timer dialogs, the countdown and the contact result.
     */
    private int selectedSoundId;
    private String tabID;
    private Utils util;

    /**
     * Managed-dialog ids passed to showDialog and removeDialog and matched in onCreateDialog.
     * PICK_CONTACT is the request code matched in onActivityResult.
     */
    private final int countDownDialog = 5;
    private final int helpDialog = 3;
    private final int menuTimerDialog = 4;
    private final int timerDialog = 1;
    private final int volumeDialog = 2;
    private final int PICK_CONTACT = 0;

    /**
     * Countdown length in seconds, taken from the timer spinner. countDownTimer is non-null only
     * from the countdown's creation until it finishes or is stopped; onPause and onResume rely on
     * that.
     */
    private int seconds = 0;
    private CountDownTimer countDownTimer;

    /**
     * Built each time countDownDialog is shown. Both ways out remove it, so every showing builds a
     * fresh timer from the current seconds.
     */
    private Dialog getCountDownDialog(){
        Dialog countDown = new Dialog(this);
        countDown.setContentView(R.layout.timer_countdown);
        final TextView tv = countDown.findViewById(R.id.current_time);
        // Ticks once a second. Integer division shows whole seconds left, e.g. 4999 ms shows 4. A
        // seconds value of 0 gives a zero-length timer.
        final CountDownTimer timer = countDownTimer = new CountDownTimer(this.seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                tv.setText("0");
                // Cleared before playing so onResume will not restart a countdown that has already
                // ended.
                countDownTimer = null;
                playTune(selectedSoundId);
                removeDialog(countDownDialog);

            }
        };
        countDown.findViewById(R.id.stop_timer_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDialog(countDownDialog);
                timer.cancel();
                countDownTimer = null;
            }
        });
        timer.start();
        return countDown;
    }

    /**
     * dismissDialog keeps this dialog cached, so later showings reuse the same instance.
     */
    private Dialog getHelpDialog(){
        Dialog help = new Dialog(this);
        help.setContentView(R.layout.help);
        help.setTitle(this.getString(R.string.help));
        help.findViewById(R.id.help_button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(helpDialog);
            }
        });
        return help;
    }

    private Dialog getTimerDialog(){
        Dialog timer = getTimerBaseDialog(R.layout.timer_dialog);
        TextView tv = timer.findViewById(R.id.sound);
        // Label resource names come from the file name, e.g. "cow.ogg" becomes "cow_label".
        tv.setText(util.getStringResourceByName(sounds[this.selectedSoundId].replace(".ogg","") + "_label"));
        return timer;
    }

    private Dialog getTimerMenuDialog(){
        Dialog timer = getTimerBaseDialog(R.layout.timer_menu);

        //add sounds
        String[] soundLabels = new String[sounds.length];

        for(int i = 0; i < soundLabels.length; i++)
            soundLabels[i] = util.getStringResourceByName(sounds[i].replace(".ogg","") + "_label");

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item, soundLabels);

        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner sp = timer.findViewById(R.id.sound_spinner);
        sp.setAdapter(arrayAdapter);
        sp.setOnItemSelectedListener(this);
        // Resets selectedSoundId to the spinner's current position so an earlier long-press choice
        // is not carried into the menu timer. The listener updates it on later picks.
        this.selectedSoundId = sp.getSelectedItemPosition();

        return timer;
    }

    /**
     * Shared by both timer dialogs. The layout tells them apart, so each button removes the right
     * managed dialog id.
     */
    private Dialog getTimerBaseDialog(final int layout){
        Dialog timer = new Dialog(this);
        timer.setContentView(layout);
        timer.setTitle(this.getString(R.string.timer_title));
        Button start = timer.findViewById(R.id.start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the countdown and its sound come from the seconds and selectedSoundId
                // fields, not from this dialog, so removing this dialog afterwards leaves the
                // countdown intact.
                showDialog(countDownDialog);
                removeDialog(layout == R.layout.timer_menu ? menuTimerDialog : timerDialog);
            }
        });
        Button cancel = timer.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDialog(layout == R.layout.timer_menu ? menuTimerDialog : timerDialog);
            }
        });

        Spinner sptime = timer.findViewById(R.id.timer_spinner);
        sptime.setOnItemSelectedListener(this);

        // Seeds seconds from the timer array at the spinner's current position, so Start works
        // without a change. Entries must parse as whole numbers or Integer.valueOf throws.
        String sseconds = getResources().getStringArray(R.array.timer)[sptime.getSelectedItemPosition()];
        seconds = Integer.valueOf(sseconds);

        return timer;
    }

    private void init(){
        // The hardware volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mp = new MediaPlayer();
        mp.setLooping(false);
        util = new Utils(this);

        // These extras are put by MainActivity: one asset folder's file names and that folder's
        // name.
        this.sounds = this.getIntent().getStringArrayExtra("sounds");
        this.tabID = this.getIntent().getStringExtra("tab");
    }

    private void initUI(){
        /**
         * create layout
         * */
        LinearLayout content = findViewById(R.id.content);
        LinearLayout tr = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp.width = content.getLayoutParams().width;
        tr.setLayoutParams(lp);


        // Each button's id is its sound index, which onClick and onCreateContextMenu read back. A
        // row is added after every third button and after the last, e.g. 7 sounds give rows of 3,
        // 3 and 1. Weight 1 splits each row evenly.
        for(int i = 0; i < sounds.length;){
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT,
                    1.0f
            );
            Button b = (Button) getLayoutInflater().inflate(R.layout.button_layout, null);
            b.setLayoutParams(lp2);
            b.setText(util.getStringResourceByName(sounds[i].replace(".ogg","") + "_label"));
            b.setId(i);

            registerForContextMenu(b);

            tr.addView(b);
            b.setOnClickListener(this);
            i++;
            if(i % 3 == 0 || i == sounds.length) {
                content.addView(tr);
                tr = new LinearLayout(this);
                tr.setLayoutParams(lp);

            }
        }
    }

    private void moreApps(){
        // Opens a store search for the publisher name through a market: URI. It needs an installed
        // app that handles that scheme.
        Uri uri = Uri.parse("market://search?q=pub:\""+this.getString(R.string.publisher)+"\"");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void onClick(View v) {
        playTune(v.getId());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The path is relative to the assets root, e.g. "tabs/1/cow.ogg", matching the folders
        // MainActivity lists.
        String filePath = "tabs/" + tabID + "/" + sounds[selectedSoundId];
        String title = util.getStringResourceByName(sounds[selectedSoundId].replace(".ogg","") + "_label");
        switch (item.getItemId()){
            case R.id.ringtone:
                util.setRingTone(filePath, title);
                break;
            case R.id.notification:
                util.setNotification(filePath, title);
                break;
            case R.id.contact:
                Intent intent = new Intent(Intent.ACTION_PICK,
                        util.getContactContentUri());
                // The chosen sound is applied in onActivityResult, which reads selectedSoundId
                // again when the contact comes back.
                startActivityForResult(intent, PICK_CONTACT);
                break;
            case R.id.alarm:
                util.setAlarm(filePath, title);
                break;
            case R.id.timer:
                // A timer dialog closed with back is still cached with the last sound's label.
                removeDialog(timerDialog);
                showDialog(timerDialog);
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure while building is printed, and the activity stays open with whatever was
        // built.
        try {
            setContentView(R.layout.tab_content);
            init();
            initUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.ctx_menu, menu);
        // Records which sound was long-pressed, for every context action and the timer dialog.
        selectedSoundId = v.getId();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d = null;
        switch (id){
            case timerDialog:
                d = getTimerDialog();
                break;
            case volumeDialog:
                d = new VolumeControllDialog(this);
                break;
            case helpDialog:
                d = getHelpDialog();
                break;
            case menuTimerDialog:
                d = getTimerMenuDialog();
                break;
            case countDownDialog:
                d = getCountDownDialog();
            default:
                break;
        }
        return d;
    }

    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.help:
                showDialog(helpDialog);
                break;
            case R.id.timer:
                showDialog(menuTimerDialog);
                break;
            case R.id.stop_sound:
                // stop leaves the player stopped. playTune resets it before the next sound.
                mp.stop();
                break;
            case R.id.more_apps:
                moreApps();
                break;
            case R.id.volume_controll:
                showDialog(volumeDialog);
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Playback and a running countdown are stopped whenever the activity leaves the foreground.
     * The countdown starts again from its full time when the activity comes back.
     */
    protected void onPause(){
        if(mp.isPlaying())
            mp.stop();
        if(countDownTimer != null)
            countDownTimer.cancel();
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(countDownTimer != null)
            countDownTimer.start();
    }
    @Override
    protected void onStop() {
        if(mp.isPlaying())
            mp.stop();
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        // Frees the player. No playback is possible after this.
        mp.release();
        super.onDestroy();
    }

    private void playTune(int position){
        try {
            // reset returns the player to idle, which setDataSource requires whether it was
            // playing, stopped or new.
            if(mp.isPlaying())
                mp.stop();
            mp.reset();
            AssetManager am = getAssets();
            AssetFileDescriptor fd = am.openFd("tabs/"+tabID+"/"+sounds[position]);
            // Assets sit inside the app package, so the offset and length pick out this file's
            // bytes. The descriptor can be closed once the data source is set.
            mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            // prepare blocks until the sound is ready. Any state, I/O or null failure is printed,
            // and nothing plays.
            mp.prepare();
            mp.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException ex){
            ex.printStackTrace();
        }
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Both spinners share this listener and are told apart by view id. Timer entries are
        // whole-second strings.
        if(parent.getId() == R.id.timer_spinner)
            seconds = Integer.valueOf((String)parent.getItemAtPosition(position));
        if(parent.getId() == R.id.sound_spinner)
            selectedSoundId = position;
    }

    public void onNothingSelected(AdapterView<?> parent) {

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PICK_CONTACT:
                if(resultCode == Activity.RESULT_OK){
                    Uri contactData = data.getData();
                    String filePath = "tabs/" + tabID + "/" + sounds[selectedSoundId];
                    String title = util.getStringResourceByName(sounds[selectedSoundId].replace(".ogg","") + "_label");
                    // managedQuery ties the cursor to the activity's lifecycle. A missing column
                    // throws inside the try and is only printed. A cancelled pick or an empty
                    // result does nothing.
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        try
                        {
                            String _contactId = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                            String _contactName = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            util.setToneContact(filePath, title, _contactId, _contactName);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
