package com.velnenor.extmonitorapp.recording;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.io.IOException;

/**
 * Thumbnail helper for video recording.
 * It supports only MediaStore {@link Uri}.
 */
class ThumbnailHelper {

    /**
     * The stored string is parsed back in the constructor, so a URI set here outlives this object
     * and the process.
     */
    private static final String TAG = ThumbnailHelper.class.getSimpleName();
    private final Context mContext;
    private final Preferences mPrefs;
    private Uri mUri;

    /**
     * Constructor
     * @param context {@link Context}
     */
    ThumbnailHelper(Context context) {
        mContext = context;
        mPrefs = Preferences.getInstance(mContext);
        // An empty value means no URI. setUri(null) stores "" for this reason, so mUri stays null
        // here.
        String thumbUri = mPrefs.getString(Preferences.KeyString.RECORDING_THUMB_URI);
        if (!TextUtils.isEmpty(thumbUri)) {
            mUri = Uri.parse(thumbUri);
        }
    }

    /**
     * Set {@link Uri} for thumbnail load.
     * The {@link Uri} is stored as preference.
     * @param uri {@link Uri} to set
     */
    void setUri(Uri uri) {
        mUri = uri;
        if (uri != null) {
            mPrefs.putString(Preferences.KeyString.RECORDING_THUMB_URI, uri.toString());
        } else {
            // An empty string, not null, marks "no URI" so the constructor skips parsing it.
            mPrefs.putString(Preferences.KeyString.RECORDING_THUMB_URI, "");
        }
    }

    /**
     * Check whether file related to the URI exists or not.
     * @return if path exists, return {@code true}, otherwise return {@code false}
     */
    boolean isFileExist() {
        return isFileExist(mContext, mUri);
    }

    /**
     * Checks if file corresponding to URI exists and is not
     * pending or in trash state.
     * @param context {@link Context}
     * @param uri {@link Uri} URI as MediaStore type
     * @return if file corresponding to the URI exists,
     *         return {@code true}, otherwise return {@code false}
     */
    private static boolean isFileExist(Context context, Uri uri) {
        boolean isFileExists = false;
        if (uri != null) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                        /*projection= */null,
                        /*selection= */null,
                        /*selectionArgs= */null,
                        /*sortOrder= */null)) {
                LogUtil.d(TAG, "cursor=" + cursor);
                // Only the first row is checked. An empty cursor means the MediaStore row is gone,
                // so the result stays false.
                if (null != cursor && cursor.moveToNext()) {
                    // IS_TRASHED needs to be equal to zero, and IS_PENDING needs
                    // to be equal to zero in order for file to exist and can be opened.
                    boolean isTrashed = cursor.getInt(
                        cursor.getColumnIndexOrThrow(
                            MediaStore.MediaColumns.IS_TRASHED)) != 0;
                    boolean isPending = cursor.getInt(
                        cursor.getColumnIndexOrThrow(
                            MediaStore.MediaColumns.IS_PENDING)) != 0;
                    LogUtil.d(TAG, "isTrashed=" + isTrashed);
                    LogUtil.d(TAG, "isPending=" + isPending);
                    isFileExists = !isTrashed && !isPending;
                }
            } catch (Exception e) {
                LogUtil.w(TAG, "isFileExist e=" + e);
            }
        }
        LogUtil.d(TAG, "isFileExist=" + isFileExists + " uri=" + uri);
        return isFileExists;
    }

    /**
     * Get {@link Bitmap} of the first frame of the video at the current URI.
     * @return {@link Bitmap} if bitmap can be generated, otherwise return {@code null}.
     */
    Bitmap getBitmap() {
        if (null == mUri) {
            return null;
        }
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mContext, mUri);
            // Time 0 with OPTION_CLOSEST asks for the frame nearest the very start rather than a
            // nearby sync frame. It may return null, which getBitmap passes on.
            bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception e) {
            LogUtil.w(TAG, "getBitmap e=" + e);
        } finally {
            if (null != retriever) {
                try {
                    // A failure to release only gets logged. It does not discard a bitmap that was
                    // already taken.
                    retriever.release();
                } catch (IOException e) {
                    LogUtil.w(TAG, "getBitmap release exception=" + e);
                }
            }
        }
        return bitmap;
    }

    /**
     * Start activity by Intent to view recorded video.
     * @return {@code true} if Activity is launched successfully, otherwise return {@code false}.
     */
    boolean startActivity() {
        LogUtil.d(TAG, "startActivity uri=" + mUri);
        if (null == mUri) {
            return false;
        }
        return startActivity(mUri);
    }

    private boolean startActivity(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        // The viewer app cannot open this MediaStore URI without the read grant carried by the
        // intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "startActivity Activity not found =" + e);
        }
        return false;
    }

}
