/*
 * Looks up string and drawable resources by name, and makes a bundled asset sound the phone's
 * default ringtone, notification or alarm, or one contact's ringtone. Every setter goes through
 * addSound, which copies the asset to external storage and inserts a media store row. The uri of
 * that row then becomes the system default for the chosen type or the contact's custom ringtone,
 * and a toast reports the title. All work uses the Context given to the constructor. A failed copy
 * only prints its stack trace and shows no toast.
 */
package com.selletra.funnyringtones;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    private Context context;

    public Utils(Context context) {
        this.context = context;
    }

    public String getStringResourceByName(String name) {
        return context.getString(getResourceId(name, "string"));
    }

    public Drawable getDrawableResourceByName(String name) {
        return context.getResources().getDrawable(getResourceId(name, "drawable"));
    }

    /**
     * getIdentifier searches this app's own package and gives 0 when no resource of that name and
     * type exists; the public getters then pass that 0 on to getString or getDrawable.
     */
    private int getResourceId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public void setRingTone(String filePath, String title) {
        setDefault(filePath, title, MediaStore.Audio.Media.IS_RINGTONE, RingtoneManager.TYPE_RINGTONE);
    }

    public void setNotification(String filePath, String title) {
        setDefault(filePath, title, MediaStore.Audio.Media.IS_NOTIFICATION, RingtoneManager.TYPE_NOTIFICATION);
    }

    public void setAlarm(String filePath, String title) {
        setDefault(filePath, title, MediaStore.Audio.Media.IS_ALARM, RingtoneManager.TYPE_ALARM);
    }

    public Uri getContactContentUri() {
        return ContactsContract.Contacts.CONTENT_URI;
    }

    /**
     * The new row is always flagged as a ringtone, and only the contact whose _ID equals contactId
     * is updated; contactName appears only in the toast.
     */
    public void setToneContact(String filePath, String title, String contactId, String contactName) {
        try {
            Uri uri = addSound(filePath, title, MediaStore.Audio.Media.IS_RINGTONE);
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
            context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
                    ContactsContract.Contacts._ID + " = ?", new String[]{contactId});
            toast(contactName + ": " + title);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * kind is the media store flag column set to true on the new row, and type is the
     * RingtoneManager slot that gets its uri; each public setter passes a matching pair.
     */
    private void setDefault(String filePath, String title, String kind, int type) {
        try {
            RingtoneManager.setActualDefaultRingtoneUri(context, type, addSound(filePath, title, kind));
            toast(title);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the asset into the folder that MainActivity makes on start and adds it to the media
     * store as a sound of the given kind, such as IS_RINGTONE.
     */
    private Uri addSound(String filePath, String title, String kind) throws IOException {
        // The copy keeps only the asset's file name, so tabs/00/sound2.ogg becomes sound2.ogg in
        // the maindir/subdir folder, and copying the same asset again overwrites that one file.
        File file = new File(Environment.getExternalStorageDirectory().getPath() +
                "/" + context.getString(R.string.maindir) +
                "/" + context.getString(R.string.subdir),
                new File(filePath).getName());
        InputStream in = context.getAssets().open(filePath);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        // Copies in chunks of up to 8192 bytes until read returns -1 at the end of the asset.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        out.close();
        in.close();

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
        values.put(kind, true);
        // getContentUriForPath picks the audio table from the file's path, and insert returns the
        // new row's uri, which the callers store as the ringtone.
        return context.getContentResolver().insert(
                MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
    }

    /**
     * The hasset string is appended to the text, so a title gives a toast such as "Sound 2 has
     * been set" in the tests.
     */
    private void toast(String text) {
        Toast.makeText(context, text + " " + context.getString(R.string.hasset), Toast.LENGTH_SHORT).show();
    }
}
