package com.velnenor.extmonitorapp.recording;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Provide method to load Video thumbnail.
 * Actually, load method is used to generate Bitmap from Uri or launching Activity.
 */
public class ThumbnailLoader {
    /**
     * One worker thread runs the MediaStore queries and frame decoding off the UI thread, in the
     * order they are submitted.
     */
    final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    final ThumbnailHelper mThumbnailHelper;

    /**
     * Constructor
     * @param context {@link Context}
     */
    public ThumbnailLoader(Context context) {
        mThumbnailHelper = new ThumbnailHelper(context);
    }

    /**
     * Set Uri to load thumbnail.
     * @param uri {@link Uri} Accept only MediaStore type.
     */
    public void setUri(Uri uri) {
        mThumbnailHelper.setUri(uri);
    }

    /**
     * Launch viewer to play video.
     * @param imageView thumbnail view, hidden if the viewer cannot be launched
     */
    public void launchViewer(ImageView imageView) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // The existence check runs on the worker thread. The activity launch and view
                // changes are posted to the main looper because they must run on the UI thread.
                boolean isFileExist = mThumbnailHelper.isFileExist();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    boolean isStarted = false;
                    if (isFileExist) {
                        isStarted = mThumbnailHelper.startActivity();
                    }
                    if (!isStarted) {
                        imageView.setVisibility(View.GONE);
                        // Clearing the URI also clears the stored preference, so later calls fail
                        // at once on the null URI.
                        mThumbnailHelper.setUri(null);
                    }
                });
            }
        });
    }

    /**
     * Set thumbnail Bitmap from a Uri to ImageView.
     * If the file does not exist, hide the ImageView and clear the Uri.
     * @param imageView which shows the first image of the recorded video
     */
    public void setBitmapTo(ImageView imageView) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                boolean isFileExist = mThumbnailHelper.isFileExist();
                Bitmap bitmap = null;
                if (isFileExist) {
                    bitmap = mThumbnailHelper.getBitmap();
                }
                Bitmap finalBitmap = bitmap;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    // The view is shown whenever the file exists, even when decoding gave a null
                    // bitmap. In that case any previous image is cleared.
                    if (isFileExist) {
                        imageView.setImageBitmap(finalBitmap);
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.GONE);
                        mThumbnailHelper.setUri(null);
                    }
                });
            }
        });
    }

}
