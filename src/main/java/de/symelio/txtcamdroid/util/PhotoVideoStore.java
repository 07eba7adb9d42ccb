/*
 * Saves one camera frame as a JPEG in the shared Pictures collection when asked.
 * saveNextImageAsPhoto sets a one-shot flag. The next onImage call clears it and writes the
 * frame's first len bytes under a timestamp name. On Android 10 and later the write goes through
 * MediaStore; before that it goes to a file in the public Pictures directory. Success and failure
 * both show a short toast on the UI thread, and the static helpers check for and request write
 * permission.
 */
package de.symelio.txtcamdroid.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import de.symelio.txtcamdroid.R;
import de.symelio.txtcamdroid.activities.VideoThreadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public final class PhotoVideoStore implements VideoThreadListener {

    private final Activity ctx;
    /**
     * One-shot request: set by saveNextImageAsPhoto and cleared by onImage before saving, so each
     * request saves at most one frame.
     */
    private boolean saveNext;

    public PhotoVideoStore(Activity ctx) {
        this.saveNext = false;
        this.ctx = ctx;
    }

    /**
     * Names have no separator below the minute and stop at seconds, so two saves in the same
     * second get the same name.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HHmmss");
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 103;

    private static String getName() {
        return SDF.format(new Date());
    }

    /**
     * The bytes are written unchanged under a .jpg name and JPEG MIME type; no image encoding
     * happens here.
     */
    private final void saveBitmap(final byte[] recent, final int len,
                                  final String fileName) throws IOException {
        OutputStream os;
        String msg;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver cr = ctx.getContentResolver();
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
            cv.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            // insert returns null on failure; requireNonNull then throws, and onImage reports it
            // as an error toast.
            Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
            os = cr.openOutputStream(Objects.requireNonNull(uri));
            msg = ctx.getString(R.string.img_saved_to_gallery);
        } else {
            File photos =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String path = photos.toString();
            File file = new File(path, fileName + ".jpg");
            os = new FileOutputStream(file);
            msg = ctx.getString(R.string.img_saved_to_file) + file.getAbsolutePath();
        }
        // The finally block closes the stream even when writing fails, and the exception skips the
        // success toast.
        try {
            os.write(recent, 0, len);
        } finally {
            Objects.requireNonNull(os).close();
        }
        // Told only once the image is written.
        showMessage(msg);
    }

    /**
     * Below API 23 write access is granted at install, and from API 29 the MediaStore path needs
     * none, so only versions in between check the runtime grant.
     */
    public static final boolean hasFileAccessRights(Activity act) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return true;
        if (ActivityCompat.checkSelfPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
            return false;
        return true;
    }

    /**
     * The request is sent only after the user taps OK; its result arrives through the activity's
     * permission callback with code 103.
     */
    public static final void requestFileAccessRights(final Activity act) {
        DialogInterface.OnClickListener onOkCb = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ActivityCompat.requestPermissions(act,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_WRITE_EXTERNAL_STORAGE);
            }
        };
        AlertDialog.Builder bldr = new AlertDialog.Builder(act, R.style.MyAlertDialogStyle);
        bldr.setTitle(R.string.msg_media_rights_info_title);
        bldr.setMessage(R.string.msg_media_rights_info);
        bldr.setPositiveButton(android.R.string.ok, onOkCb);
        bldr.show();
    }

    /**
     * Only sets the flag; the save happens on the next onImage call.
     */
    public void saveNextImageAsPhoto(final Activity act) {
        saveNext = true;
    }

    @Override
    public final void onImage(final byte[] image, final int len, final Bitmap img) {
        // Clearing the flag first means a failed save is not retried on the next frame.
        if (saveNext) {
            saveNext = false;
            try {
                saveBitmap(image, len, getName());
            } catch (Throwable t) {
                showMessage("error while saving image: " + t.getMessage());
                t.printStackTrace();
            }
        }
    }

    /**
     * Toasts must be shown on the UI thread, so the message is posted there whichever thread
     * calls.
     */
    private void showMessage(final String msg) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onThreadStarted() {
        // no-op
    }

    @Override
    public void onThreadStopped() {
        // no-op
    }
}
