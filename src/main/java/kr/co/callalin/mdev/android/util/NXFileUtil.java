/*
 * File helpers: uriToFile turns a Uri into a readable File, copying the content into the cache
 * when needed, and fileToString turns a file into one base64 string. Both stream in 8192-byte
 * chunks and close their streams even on failure.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NXFileUtil {

    /**
     * The file behind uri. A content that is not a file: Uri is copied to a file in the cache
     * directory, under its display name when it has one. Null when the copy fails.
     */
    public static File uriToFile(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            // A file: Uri is used in place, with no copy.
            return new File(uri.getPath());
        }

        // An existing cache file with the same name is overwritten by the copy.
        File file = new File(context.getCacheDir(), getDisplayName(context, uri));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream; only the bytes actually read are written, since
            // the last chunk is usually short.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * The file's bytes encoded as base64 on a single line. Null when it cannot be read.
     */
    public static String fileToString(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Example: 3 bytes give 4 characters and 10 bytes give 16, with no line breaks; the
            // whole file is held in memory first.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private static String getDisplayName(Context context, Uri uri) {
        String name = null;
        // Asks only for the display-name column, so index 0 is that column; the cursor may be null
        // when the provider returns nothing.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        // A missing or empty name falls back to upload_ plus the current milliseconds.
        if (name == null || name.length() == 0) {
            name = "upload_" + System.currentTimeMillis();
        }
        return name;
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
