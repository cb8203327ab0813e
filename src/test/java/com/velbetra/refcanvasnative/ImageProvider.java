/*
 * Serves fake images under the test.images authority for the picker, drop and getBytes tests.
 * query answers DISPLAY_NAME with the URI's last segment, or with no row at all for unnamed.
 * openFile writes bytes() for that name into a temporary file and returns it read-only, so a test
 * can compare any copy against bytes(name). The write methods change nothing.
 */
package com.velbetra.refcanvasnative;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Another app's images: content://test.images/NAME, with NAME as display name unless NAME is "unnamed". */
public class ImageProvider extends ContentProvider {

    public static void register() {
        // Registers the provider under the authority that uri() builds, so content resolvers in
        // the test can reach it.
        Robolectric.setupContentProvider(ImageProvider.class, "test.images");
    }

    public static Uri uri(String displayName) {
        // The name is percent-encoded, so ../outside.png stays one path segment and
        // getLastPathSegment gives it back decoded.
        return Uri.parse("content://test.images/" + Uri.encode(displayName));
    }

    public static byte[] bytes(String displayName) {
        // The content is the text "image" followed by a space and the name, so each name has its
        // own bytes. For example, b.png gives the bytes of "image b.png".
        return ("image " + displayName).getBytes();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
        // Leaving the row out means a reader asking for the display name gets an empty cursor.
        if (!uri.getLastPathSegment().equals("unnamed")) {
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        try {
            File file = File.createTempFile("image", null);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes(uri.getLastPathSegment()));
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            // Wrapped because openFile declares no checked exception here.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
