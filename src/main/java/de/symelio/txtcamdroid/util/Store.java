/*
 * Reports whether shared external storage is currently mounted with write access.
 */
package de.symelio.txtcamdroid.util;

import android.os.Environment;

public final class Store {

    public static final boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
