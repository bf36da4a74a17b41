/*
 * Gives each SurfaceView one holder that owns an ImageReader-backed Surface and drives the
 * callback lifecycle. Attaching posts create to the main looper, so surfaceCreated and then
 * surfaceChanged arrive only when that looper is idled; detaching calls destroy at once. The
 * reported frame is the fixed size where one is set, else the view's current width and height, and
 * a fixed-size change while created posts a further surfaceChanged. The mCreated flag keeps
 * repeated creates or destroys from notifying twice.
 */
package com.velnenor.extmonitorapp;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.ImageFormat;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a SurfaceView (the device's window compositor): once the view is attached it gets a real
 * Surface, reports surfaceCreated/surfaceChanged, takes the size given by setFixedSize, and surfaceDestroyed when
 * it is detached. Robolectric's own holder has no surface or frame.
 */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {
    /**
     * Its width and height feed the frame when no fixed size is set.
     */
    @RealObject
    private SurfaceView mView;
    /**
     * The same holder is returned on every getHolder, so callbacks registered earlier are the ones
     * notified.
     */
    private final Holder mHolder = new Holder();

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return mHolder;
    }

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        // Posted rather than called, so the callbacks run only once the main looper is idled,
        // after the attach call has returned.
        new Handler(Looper.getMainLooper()).post(mHolder::create);
    }

    @Implementation
    protected void onDetachedFromWindow() {
        mHolder.destroy();
    }

    private class Holder implements SurfaceHolder {
        private final List<Callback> mCallbacks = new ArrayList<>();
        /**
         * Made eagerly, so getSurface returns a Surface even before create.
         */
        private Surface mSurface = newSurface();
        private final Rect mFrame = new Rect();
        private int mFixedWidth;
        private int mFixedHeight;
        private boolean mCreated;

        /** A window surface: in native graphics one made from a SurfaceTexture has no native window. */
        private Surface newSurface() {
            // The 16x16 size is not what callbacks see; surfaceChanged reports the frame instead.
            return ImageReader.newInstance(16, 16, ImageFormat.PRIVATE, 2).getSurface();
        }

        void create() {
            if (mCreated) {
                return;
            }
            // destroy releases the surface, so a later re-attach finds it invalid and builds a new
            // one.
            if (!mSurface.isValid()) {
                mSurface = newSurface();
            }
            mCreated = true;
            updateFrame();
            // Iterating a copy lets a callback add or remove callbacks during dispatch without
            // ConcurrentModificationException.
            for (Callback callback : new ArrayList<>(mCallbacks)) {
                callback.surfaceCreated(this);
            }
            changed();
        }

        void destroy() {
            if (!mCreated) {
                return;
            }
            mCreated = false;
            // Callbacks are told while the surface is still valid; it is released only after them.
            for (Callback callback : new ArrayList<>(mCallbacks)) {
                callback.surfaceDestroyed(this);
            }
            mSurface.release();
        }

        private void updateFrame() {
            // setFixedSize(1920, 1080) on a 1280x720 view gives a 1920x1080 frame; a zero in one
            // dimension falls back to the view's size for that dimension only.
            mFrame.set(0, 0, mFixedWidth > 0 ? mFixedWidth : mView.getWidth(),
                    mFixedHeight > 0 ? mFixedHeight : mView.getHeight());
        }

        private void changed() {
            for (Callback callback : new ArrayList<>(mCallbacks)) {
                callback.surfaceChanged(this, PixelFormat.OPAQUE, mFrame.width(), mFrame.height());
            }
        }

        @Override
        public void addCallback(Callback callback) {
            mCallbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            mCallbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            // Always false, since the dispatch inside create is not tracked.
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
            // A repeated size posts nothing; before create the size is only stored, and create
            // reads it.
            if (width == mFixedWidth && height == mFixedHeight) {
                return;
            }
            mFixedWidth = width;
            mFixedHeight = height;
            if (mCreated) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    updateFrame();
                    changed();
                });
            }
        }

        @Override
        public void setSizeFromLayout() {
            // Posts no change; the view's size is read again at the next create or fixed-size
            // change.
            mFixedWidth = 0;
            mFixedHeight = 0;
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            return mSurface.lockCanvas(null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return mSurface.lockCanvas(dirty);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            mSurface.unlockCanvasAndPost(canvas);
        }

        @Override
        public Rect getSurfaceFrame() {
            // The live Rect is returned, so callers see later updates to it.
            return mFrame;
        }

        @Override
        public Surface getSurface() {
            return mSurface;
        }
    }
}
