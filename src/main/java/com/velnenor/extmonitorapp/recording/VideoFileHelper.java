/*
 * Creates a new MP4 entry in the shared video collection under DCIM/EXTERNAL_MONITOR, marked
 * pending, and hands out a read-write file descriptor for writing the recording into it. The file
 * name comes from a timestamp taken once at construction, with an optional prefix, and createUri
 * adds a numeric suffix when that name is already taken. Call openFileDescriptor before writing
 * and closeFileDescriptor afterwards; closing clears the pending flag so the finished file becomes
 * visible. getUri and getPath report the entry created by the most recent open.
 */
package com.velnenor.extmonitorapp.recording;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.velnenor.extmonitorapp.util.LogUtil;
import com.velnenor.extmonitorapp.util.PathUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class to open video file to record
 */
public class VideoFileHelper {

    private static final String TAG = VideoFileHelper.class.getSimpleName();

    private static final String DIR = "EXTERNAL_MONITOR";
    private static final String MIME_TYPE = "video/mp4";
    private static final String FILE_NAME_BASE_FORMAT = "yyyyMMdd_HHmmss";
    private static final String EXTENSION = ".mp4";
    /**
     * Upper bound for the numeric suffix; its digit count (3) also sets the zero-padding width
     * used in getFileName.
     */
    private static final int MAX_FILE_NAME_NUMBER = 999;

    private final Context mContext;
    private final ContentResolver mContentResolver;
    /**
     * Fixed for the lifetime of this instance, so every open reuses the same timestamp and relies
     * on the suffix search for uniqueness.
     */
    private final String mFileNameBase;

    private ParcelFileDescriptor mParcelFileDescriptor;
    private Uri mUri;

    public VideoFileHelper(Context context) {
        this(context, null);
    }

    public VideoFileHelper(Context context, String prefix) {
        mContext = context;
        mContentResolver = mContext.getContentResolver();

        StringBuffer sb = new StringBuffer();
        // add prefix
        if (prefix != null) {
            sb.append(prefix);
        }
        // add date
        sb.append(createFileNameBase());

        mFileNameBase = sb.toString();
    }

    public FileDescriptor openFileDescriptor() {
        // A repeated open returns the existing descriptor and does not insert another entry.
        if (mParcelFileDescriptor != null) {
            LogUtil.w(TAG, "FD is already opened");
            return mParcelFileDescriptor.getFileDescriptor();
        }

        mUri = createUri();

        try {
            mParcelFileDescriptor = mContentResolver.openFileDescriptor(mUri, "rw", null);
        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, e, "Failed to open file");
        }
        // The open failed, but mUri still refers to the newly inserted entry.
        if (mParcelFileDescriptor == null) {
            return null;
        }

        return mParcelFileDescriptor.getFileDescriptor();
    }

    public void closeFileDescriptor() {
        if (mParcelFileDescriptor == null) {
            LogUtil.w(TAG, "FD is already closed");
            return;
        }
        try {
            mParcelFileDescriptor.close();
            // The field is cleared only when close succeeds; if close throws, a later open returns
            // the same descriptor again.
            mParcelFileDescriptor = null;
        } catch (IOException e) {
            LogUtil.e(TAG, e, "Failed to close file");
        }

        // The pending flag is cleared even when close threw.
        if (mUri != null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            mContentResolver.update(mUri, values, null, null);
        }
    }

    public String getPath() {
        String path = null;
        if (mContext != null && mUri != null) {
            try {
                path = PathUtil.getPath(mContext, mUri);
            } catch (URISyntaxException e) {
                // path stays null
            }
        }
        return path;
    }

    public Uri getUri() {
        return mUri;
    }


    private String createFileNameBase() {
        SimpleDateFormat df = new SimpleDateFormat(FILE_NAME_BASE_FORMAT, Locale.US);
        return df.format(new Date(System.currentTimeMillis()));
    }

    private boolean fileExists(String fileName) {
        boolean isExist = false;
        Uri extUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        try (Cursor cursor = mContentResolver.query(
                extUri,
                new String[]{MediaStore.Video.Media.DISPLAY_NAME},
                MediaStore.Video.Media.DISPLAY_NAME + "=?",
                new String[]{fileName},
                null)) {

            // A null cursor is treated as the name being free.
            if (cursor == null) {
                return false;
            }
            // The name counts as taken if any video row on the primary external volume has exactly
            // this display name.
            isExist = cursor.getCount() > 0;
        }
        return isExist;
    }

    private String getFileName(int index) {
        if (index == 0) {
            return mFileNameBase + EXTENSION;
        }
        // With base "B", index 7 builds the pattern "B_%03d.mp4" and yields "B_007.mp4".
        return String.format(Locale.US, mFileNameBase + "_%0"
            + String.valueOf(MAX_FILE_NAME_NUMBER).length() + "d"
            + EXTENSION, index);
    }

    private Uri createUri() {
        String displayName = mFileNameBase;
        // Tries the bare name first, then suffixes 1 to 999. If all 1000 names exist, the loop
        // ends on the "_999" name and the insert uses it anyway.
        for (int i = 0; i <= MAX_FILE_NAME_NUMBER; i++) {
            displayName = getFileName(i);
            if (!fileExists(displayName)) {
                break;
            }
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, MIME_TYPE);
        // The entry is inserted as pending and stays that way until closeFileDescriptor sets
        // IS_PENDING back to 0.
        values.put(MediaStore.Video.Media.IS_PENDING, 1);
        values.put(MediaStore.Video.Media.RELATIVE_PATH,
                // ex) DCIM/<dir>
                Environment.DIRECTORY_DCIM + File.separator + DIR
        );
        Uri extUri;
        extUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

        Uri uri = mContentResolver.insert(extUri, values);
        return uri;
    }
}
