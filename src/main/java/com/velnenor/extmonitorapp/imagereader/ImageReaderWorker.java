/*
 * Feeds YUV_420_888 frames from an ImageReader into the native decoder at a throttled rate and
 * asks the controller to draw after each one. The calls go in this order: onResume starts the
 * background thread and resets state, setPreviewSize creates the reader once, registerImageReader
 * attaches the listener on that thread, and onPause stops the thread and closes the reader. Mode
 * and thermal changes only update the flags and interval that the listener reads on each frame.
 * The controller's list of mode controllers decides both whether frames are dropped and how often
 * they pass.
 */
package com.velnenor.extmonitorapp.imagereader;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Size;

import com.velnenor.extmonitorapp.jni.JniImageDecoder;
import com.velnenor.extmonitorapp.systemmonitor.SystemMonitorController;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.nio.ByteBuffer;

public final class ImageReaderWorker {
    private static final String TAG = ImageReaderWorker.class.getSimpleName();

    private static final int INTERVAL_TIME_10FPS = BaseController.Fps.UP_TO_10FPS.intervalTime;

    private ImageReader mImageReader;
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;
    private YuvUtil.Format mFormat;
    private Size mPreviewSize;
    private boolean mIsRegisterImageReader;
    private final ImageReaderController mImageReaderController;

    private long mPreviousTime;
    private boolean mIsAllModeOff;
    private boolean mIsSetYuvData;
    private int mIntervalTime;
    private boolean mIsHighTemp;

    /**
     * Runs on the background thread. Each acquired image is closed on every path. This matters
     * because the reader holds at most two images, and acquiring fails while both are held.
     */
    private ImageReader.OnImageAvailableListener mOnImageAvailableListener =
            new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }

            if (mIsAllModeOff) {
                image.close();
                return;
            }

            int intervalTime = mIsHighTemp ? INTERVAL_TIME_10FPS : mIntervalTime;
            long now = SystemClock.uptimeMillis();
            if ((now - mPreviousTime) < intervalTime) {
                image.close();
                return;
            }

            mPreviousTime = now;

            // The pixel format is read once per resume, because onResume sets it back to null.
            if (mFormat == null) {
                mFormat = YuvUtil.getPixelFormat(image);
                LogUtil.i(TAG, "OnImageAvailableListener mFormat="
                        + mFormat.name());
            }

            // Only planes 0 and 2 are passed, sized by the preview size rather than the image's
            // own size. The image stays open until after requestDraw.
            ByteBuffer yBuffer = image.getPlanes()[0].getBuffer();
            ByteBuffer uvBuffer = image.getPlanes()[2].getBuffer();
            JniImageDecoder.setYuvData(yBuffer, uvBuffer,
                    mPreviewSize.getWidth(), mPreviewSize.getHeight());

            mIsSetYuvData = true;

            mImageReaderController.requestDraw();

            image.close();
        }
    };

    public ImageReaderWorker(Context context, ImageReaderController controller) {
        mImageReaderController = controller;
    }

    public void onResume() {
        LogUtil.d(TAG, "onResume");
        startBackgroundThread();

        // onPause has already closed and cleared the reader, so the next setPreviewSize creates a
        // new one. A reader that setPreviewSize created before this call is kept.
        mFormat = null;
        if (mImageReader == null) {
            mPreviewSize = null;
        }

        // A zero start time lets the first frame after resume pass the interval check. The mode
        // flag and interval are recomputed from the controllers, so state from before the pause is
        // not reused.
        mPreviousTime = 0;
        setAllModeOff(isAllModeOff());
        mIsSetYuvData = false;
        setIntervalTime(getIntervalTime());
        mIsHighTemp = false;
    }

    public void onPause() {
        stopBackgroundThread();
        unregisterImageReader();
    }

    public void setPreviewSize(Size size) {
        // Only the first size takes effect; later sizes are ignored until unregisterImageReader
        // clears the reader.
        if (mImageReader == null) {
            mPreviewSize = size;
            mImageReader = createImageReader(size);
            LogUtil.d(TAG, "setPreviewSize mPreviewSize=" + mPreviewSize
                    + " mImageReader=" + mImageReader);
        }
    }

    private ImageReader createImageReader(Size size) {
        return ImageReader.newInstance(
                size.getWidth(),
                size.getHeight(),
                ImageFormat.YUV_420_888,
                /*maxImages*/2);
    }

    public void registerImageReader() {
        LogUtil.d(TAG, "registerImageReader mPreviewSize=" + mPreviewSize
                + " mIsRegisterImageReader=" + mIsRegisterImageReader
                + " mImageReader=" + mImageReader);
        // setPreviewSize must have created the reader, and onResume must have started the thread
        // so the listener gets its handler. The flag stops a second registration.
        if (mIsRegisterImageReader) return;

        mIsRegisterImageReader = true;

        mImageReader.setOnImageAvailableListener(
                mOnImageAvailableListener,
                mBackgroundHandler);
        LogUtil.d(TAG, "registerImageReader mIsRegisterImageReader="
                + mIsRegisterImageReader);
    }

    public void unregisterImageReader() {
        LogUtil.d(TAG, "unregisterImageReader mPreviewSize=" + mPreviewSize
                + " mIsRegisterImageReader=" + mIsRegisterImageReader
                + " mImageReader=" + mImageReader);

        if (mImageReader != null) {
            // Clearing the listener and resetting the flag lets a later registerImageReader attach
            // to the next reader.
            mImageReader.setOnImageAvailableListener(null, null);
            mImageReader.close();

            mIsRegisterImageReader = false;
            mImageReader = null;
        }
    }

    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("ImageReaderBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            // quitSafely lets frame callbacks already queued finish, and join waits for the thread
            // to end. If join is interrupted, the fields stay set.
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e) {
                LogUtil.e(TAG, "stopBackgroundThread e=" + e);
            }
        }
    }

    public ImageReader getImageReader() {
        return mImageReader;
    }

    void onModeChanged() {
        setAllModeOff(isAllModeOff());
        setIntervalTime(getIntervalTime());
    }

    public void setAllModeOff(boolean isAllModeOff) {
        LogUtil.d(TAG, "setAllModeOff() isAllModeOff=" + isAllModeOff);
        mIsAllModeOff = isAllModeOff;
    }

    /**
     * True when no controller has its mode on, including when the list is empty.
     */
    private boolean isAllModeOff() {
        boolean isAnyModeOn = false;
        for (BaseController controller : mImageReaderController.getControllerList()) {
            if (controller.isModeOn()) {
                isAnyModeOn = true;
                break;
            }
        }
        return !isAnyModeOn;
    }

    boolean isSetYuvData() {
        return mIsSetYuvData;
    }

    public void setIntervalTime(int intervalTime) {
        LogUtil.d(TAG, "setIntervalTime() intervalTime=" + intervalTime);
        mIntervalTime = intervalTime;
    }

    // Shortest interval among the controllers whose mode is on, at most the 10fps interval
    private int getIntervalTime() {
        int intervalTime = INTERVAL_TIME_10FPS;
        for (BaseController controller : mImageReaderController.getControllerList()) {
            if (controller.isModeOn() && (intervalTime > controller.getFps().intervalTime)) {
                intervalTime = controller.getFps().intervalTime;
            }
        }
        return intervalTime;
    }

    void setThermalState(SystemMonitorController.ThermalState thermalState) {
        // Only these three states count as high temperature. Any other state, null included, lets
        // the mode interval apply again.
        boolean isHighTemp =
            thermalState == SystemMonitorController.ThermalState.CRITICAL ||
            thermalState == SystemMonitorController.ThermalState.WARNING ||
            thermalState == SystemMonitorController.ThermalState.WARNING_EXTRA;

        LogUtil.d(TAG, "setThermalState() isHighTemp=" + isHighTemp);
        mIsHighTemp = isHighTemp;
    }
}
