/*
 * A dialog whose seek bar starts at the current music-stream volume, ranges up to that stream's
 * maximum, and writes every change straight back through AudioManager; the done button only
 * dismisses it.
 */
package com.selletra.funnyringtones;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;

/**
 * Sets the volume of the music stream, the one that the sound board plays on.
 */
public class VolumeControllDialog extends Dialog
        implements
        SeekBar.OnSeekBarChangeListener,
        View.OnClickListener {

    private AudioManager audio;

    public VolumeControllDialog(Context context) {
        super(context);
        setContentView(R.layout.volume_dialog);
        setTitle(context.getString(R.string.volume_controll));
        audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        SeekBar volume = findViewById(R.id.volume_controll_button);
        volume.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volume.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The listener is attached after setProgress, so the starting value does not trigger a
        // setStreamVolume call.
        volume.setOnSeekBarChangeListener(this);
        findViewById(R.id.done).setOnClickListener(this);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Flags of 0 change the volume without showing the system volume panel or playing a sound;
        // fromUser is not checked, so changes made from code apply too.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void onClick(View v) {
        dismiss();
    }
}
