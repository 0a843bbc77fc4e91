/*
 * Serves downloaded package files by content URI. uriFor puts a file's absolute path into the URI
 * path under the app's authority, and query, getType and openFile turn that path back into a File.
 * fileOf is the one gate: it refuses any URI whose file name does not end in .apk, or that does
 * not name an existing regular file. The installer learns the name and size through query, the
 * MIME type through getType, and reads the bytes through openFile; writes throw
 * UnsupportedOperationException.
 */
package com.tencent.klevin.download.apk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the installer read a downloaded package: read only, only .apk files, and (the provider
 * not being exported) only through a URI whose read was granted with the installer's intent.
 * Its authority is the application id followed by ".klevin.apk".
 */
public class ApkFileProvider extends ContentProvider {

    public static Uri uriFor(Context context, File file) {
        return new Uri.Builder().scheme("content")
                .authority(context.getPackageName() + ".klevin.apk")
                .path(file.getAbsolutePath()).build();
    }

    private static File fileOf(Uri uri) throws FileNotFoundException {
        File file = new File(uri.getPath());
        // isFile is false for directories and missing files, so /d/x.apk is refused when it is a
        // directory, and /d/x.txt is refused by its name.
        if (!file.getName().endsWith(".apk") || !file.isFile()) {
            throw new FileNotFoundException(uri.toString());
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up; returning true reports that the provider loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        File file;
        try {
            file = fileOf(uri);
        } catch (FileNotFoundException e) {
            // A refused URI yields a null cursor rather than an exception.
            return null;
        }
        // These are the two columns that openable-file clients read; the projection argument is
        // not consulted, so both columns always come back.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME,
                OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Returns the same type for every URI, refused ones included, since getType does not call
        // fileOf.
        return ApkHelper.APK_MIME;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is not consulted; the descriptor is always read-only, and a refused
        // URI throws FileNotFoundException from fileOf.
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // This provider has no write path; insert, delete and update all throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
