/*
 * A touch surface that hands every touch event to a zoom controller and consumes it. Touch
 * forwarding starts only once setZoomController has been called, because that is where the
 * listener is installed.
 */
package com.velnenor.extmonitorapp.zoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Overlay the zoom controller view
 */
public class ZoomControllerView extends View {
    private static final String TAG = "ZoomControllerView";
    private Context mContext;
    private ZoomController mZoomController;
    private MotionEvent.PointerCoords mCoords = new MotionEvent.PointerCoords();
    /**
     * Returning true consumes the DOWN event, so the rest of the gesture (MOVE, UP) is also
     * delivered here and passed on.
     */
    private View.OnTouchListener mOnViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mZoomController.onTouchEvent(event);
            return true;
        }
    };

    public ZoomControllerView(Context context) {
        this(context, null);
    }

    public ZoomControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * The listener is installed only after the controller is stored, so onTouch never runs before
     * mZoomController is assigned.
     */
    public void setZoomController(ZoomController zoomController) {
        mZoomController = zoomController;
        setOnTouchListener(mOnViewTouchListener);
    }
}
