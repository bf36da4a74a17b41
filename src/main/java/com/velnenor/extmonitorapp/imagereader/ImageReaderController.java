package com.velnenor.extmonitorapp.imagereader;

import android.content.Context;
import android.util.Size;
import android.view.Surface;
import android.view.View;

import com.velnenor.extmonitorapp.LayoutChecker;
import com.velnenor.extmonitorapp.imagereader.falsecolor.FalseColorController;
import com.velnenor.extmonitorapp.imagereader.waveform.WaveFormController;
import com.velnenor.extmonitorapp.imagereader.zebra.ZebraController;
import com.velnenor.extmonitorapp.imagereader.zoompreview.ZoomPreviewController;
import com.velnenor.extmonitorapp.jni.JniImageDecoder;
import com.velnenor.extmonitorapp.monitorassistlist.MonitorAssist;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.systemmonitor.SystemMonitorController;
import com.velnenor.extmonitorapp.zoom.ZoomController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>ImageReader Controller class<br>
 * This class is not required monitor assist which can be used if the surface of ImageReader is passed<br>
 * (Camera2, MediaCodec, OpenGL ES, or such)<br>
 * <p>
 * To use ImageReader, notify preview size with {@link #setPreviewSize(Size)} first!<br>
 * Then, notify the activity status is resumed or paused with {@link #onResume()} and {@link #onPause()}<br>
 * After that, call resister with {@link #registerImageReader()}, and get the surface with {@link #getSurface()}<br>
 * Pass the surface when creating such as camera preview so that ImageReader can receive Image<br>
 * </p>
 */
public class ImageReaderController {
    private static final String TAG  = "ImageReaderController";

    private final ImageReaderWorker mImageReaderWorker;
    private final Preferences mPref;

    /**
     * This order is the order for resume, pause, preview size and draw requests.
     */
    private final List<BaseController> mControllerList = new ArrayList<>();
    /**
     * Keyed by each controller's getMonitorAssist(). If two controllers share a key, the later one
     * wins.
     */
    private final Map<MonitorAssist, BaseController> mControllerMap = new HashMap<>();

    /**
     * Constructor for using ImageReaderController (Camera2, MediaCodec, OpenGL ES, or such)<br>
     * Note: Use this class after setting preview size
     *
     * @param context
     * @param rootView Root view passed to each controller.
     * @param zoomController required for using zoom features
     */
    public ImageReaderController(Context context, View rootView, ZoomController zoomController) {
        mPref = Preferences.getInstance(context);

        // The worker must exist before the controllers, because the BaseController constructor
        // fetches it through getImageReaderWorker.
        mImageReaderWorker = new ImageReaderWorker(context, this);
        mControllerList.add(new ZoomPreviewController(context, this, rootView, zoomController));
        mControllerList.add(new FalseColorController(context, this, rootView, zoomController));
        mControllerList.add(new ZebraController(context, this, rootView, zoomController));
        mControllerList.add(new WaveFormController(context, this, rootView, zoomController));

        for (BaseController controller : mControllerList) {
            mControllerMap.put(controller.getMonitorAssist(), controller);
        }
    }

    ImageReaderWorker getImageReaderWorker() {
        return mImageReaderWorker;
    }

    /**
     * register ImageReader<br>
     */
    public void registerImageReader() {
        mImageReaderWorker.registerImageReader();
    }

    /**
     * unregister ImageReader<br>
     */
    public void unregisterImageReader() {
        mImageReaderWorker.unregisterImageReader();
    }

    /**
     * get surface<br>
     *
     * @return surface
     */
    public Surface getSurface() {
        // Per the class doc, call registerImageReader before taking this surface.
        return mImageReaderWorker.getImageReader().getSurface();
    }

    /**
     * set thermal state
     * @param thermalState
     */
    public void setThermalState(SystemMonitorController.ThermalState thermalState) {
        mImageReaderWorker.setThermalState(thermalState);
    }

    /** call on resume<br> */
    public void onResume() {
        // Controllers resume before the worker; each view gets its controller in this loop.
        for (BaseController controller : mControllerList) {
            controller.onResume();
        }

        mImageReaderWorker.onResume();

        // Mirroring is reapplied from preferences on every resume through the static native
        // decoder setting.
        setMirroring(mPref.getBoolean(Preferences.KeyBoolean.ENABLE_MIRRORING));
    }

    /** call on pause<br> */
    public void onPause() {
        for (BaseController controller : mControllerList) {
            // Controllers pause before the worker, the same order as resume.
            controller.onPause();
        }
        mImageReaderWorker.onPause();
    }

    public BaseController getController(MonitorAssist monitorAssist) {
        // Returns null for an assist not held by any controller here.
        return mControllerMap.get(monitorAssist);
    }

    public List<BaseController> getControllerList() {
        return mControllerList;
    }

    public List<LayoutChecker.LayoutFixedListener> getLayoutFixedListeners() {
        // A new list on each call, in controller order.
        List<LayoutChecker.LayoutFixedListener> listenerList = new ArrayList<>();
        for (BaseController controller : mControllerList) {
            listenerList.add(controller.getLayoutFixedListener());
        }
        return listenerList;
    }

    public void setPreviewSize(Size previewSize) {
        // The worker gets the size before the views; the class doc requires this call before any
        // other use.
        mImageReaderWorker.setPreviewSize(previewSize);
        for (BaseController controller : mControllerList) {
            controller.setPreviewSize(previewSize);
        }
    }

    public void setMirroring(boolean isMirroring) {
        JniImageDecoder.setMirroring(isMirroring);
    }

    void requestDraw() {
        // Each view applies its own checks and fps throttle, so one call may draw on some views
        // and skip others.
        for (BaseController controller : mControllerList) {
            controller.requestDraw();
        }
    }
}
