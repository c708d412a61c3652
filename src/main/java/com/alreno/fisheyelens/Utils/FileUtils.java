/*
 * Turns a picked picture's Uri into a file system path. A file: Uri is read directly, and any
 * other Uri is looked up through the ContentResolver's MediaStore DATA column; callers must handle
 * a null result.
 */
package com.alreno.fisheyelens.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {

    /**
     * The file path behind a picked picture: a file: Uri's own path, or the MediaStore DATA
     * column of a content: Uri. Null when neither gives one.
     */
    public static String getPath(Context context, Uri uri) {
        // The scheme test ignores case and runs no query, so a Uri.fromFile picture never reaches
        // the resolver.
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        String path = null;
        // Only the DATA column is projected; when query returns no cursor, path stays null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            // An empty cursor leaves path null, and getColumnIndexOrThrow throws if the result has
            // no DATA column.
            if (cursor.moveToFirst())
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            cursor.close();
        }
        return path;
    }
}
