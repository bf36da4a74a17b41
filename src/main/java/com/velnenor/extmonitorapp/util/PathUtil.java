/*
 * Resolves a Uri to a filesystem path string. getPath first uses the three authority checks to
 * rewrite document URIs: external storage ids become a path directly, download ids become a public
 * downloads URI, and media ids become a MediaStore table plus an _id selection. It then reads the
 * "_data" column for content URIs or takes the path of file URIs. Other schemes, empty results and
 * failed queries give null.
 */
package com.velnenor.extmonitorapp.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.net.URISyntaxException;

/**
 * <br/>
 * File path utility class.
 * <br/>
 */
public class PathUtil {

    /**
     * Gets Path of the selected URI.
     *
     * @param context The current {@link Context}.
     * @param uri The URI to resolve.
     *
     * @return Path to the selected URI.
     *
     * @throws URISyntaxException
     */
    public static String getPath(final Context context, final Uri uri) throws URISyntaxException {
        String filePath = null;
        Uri _uri = uri;
        String selection = null;
        String[] selectionArgs = null;

        // Document URIs need to be mapped to a content or file path.
        if (DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String split[] = docId.split(":");
                // The document id is split on ":" and the part after it is appended to the
                // external storage directory, e.g. "primary:Download/a.txt" gives "<external
                // dir>/Download/a.txt".
                return Environment.getExternalStorageDirectory() + "/" + split[1];

            } else if (isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                // A numeric document id is mapped to the public downloads URI. Otherwise the
                // original document URI is queried.
                try {
                    // Long.valueOf throws NumberFormatException for a non-numeric id, so the catch
                    // below keeps the original document URI for the query.
                    _uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch (NumberFormatException e) {
                    _uri = uri;
                }

            } else if (isMediaDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String split[] = docId.split(":");
                String type = split[0];

                // The prefix before ":" picks the MediaStore table; any other prefix leaves _uri
                // as the document URI while the selection below is still applied.
                if ("image".equals(type)) {
                    _uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    _uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    _uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                // For "image:42" this queries the images table with _id=42.
                selection = "_id=?";
                selectionArgs = new String[] { split[1] };
            }
        }

        // MediaStore (and general).
        if ("content".equalsIgnoreCase(_uri.getScheme())) {
            String[] projection = { "_data" };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(_uri, projection, selection, selectionArgs, null);
                // A missing column throws here, and so does a null cursor on the next call; the
                // catch swallows both so filePath stays null.
                int columnIndexDATA = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndexDATA);
                }
            } catch (Exception e) {
                //Avoiding crashes
            } finally {
                // Closing in finally releases the cursor on both the success and the exception
                // paths.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return filePath;
        } else if ("file".equalsIgnoreCase(_uri.getScheme())) {
            // File
            filePath = _uri.getPath();
            return filePath;
        }
        return null;
    }

    public static boolean isExternalStorageDocument(final Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(final Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(final Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
