// Stand-in for silicompressor's FileUtils (not served): called members only.
package com.iceteck.silicompressorr;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {

    private FileUtils() {
    }

    /**
     * The file-system path of a file: or content: Uri, null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        // Only the DATA column is queried; the library also resolves DocumentsContract URIs.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    return index >= 0 ? cursor.getString(index) : null;
                }
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }
}
